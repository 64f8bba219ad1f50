/*
 * Public-field record describing one server by name, url and icon.
 */
package com.ixdedor.vanemmia.model;

public class ServerConfig {
    public String name;
    public String url;
    public String icon;
}
