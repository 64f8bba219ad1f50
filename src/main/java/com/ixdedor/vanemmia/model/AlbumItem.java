/*
 * Holds one album row: title, artist, an int count and a long timestamp, with a getter and setter
 * for each. The fields are package-private, so code in the same package can also set them
 * directly.
 */
package com.ixdedor.vanemmia.model;

public class AlbumItem {

    String title;
    String artist;
    int count;
    long timestamp;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
