/*
 * Public-field record for one download; status starts at 0 and sizeBytes is an int.
 */
package com.ixdedor.vanemmia.model;

public class DownloadInfo {
    public String id;
    public int sizeBytes;
    public String title;
    public String artist;
    public String url;
    public String imageUrl;
    public int status = 0;
}
