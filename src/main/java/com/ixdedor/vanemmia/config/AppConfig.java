package com.ixdedor.vanemmia.config;

import java.util.HashMap;

/**
 * App-wide settings. MusicApplication fills the first group at startup; SongListFragment fills the
 * search and icon values from each data answer.
 */
public class AppConfig {
    public static String baseUrl;
    public static String key1;
    public static String keyKey;
    public static String keyPath;
    public static String keyS;
    public static String keyD;
    public static String keyT;
    public static String keyT2;
    public static String keyView;
    public static HashMap<String, String> headers;

    /**
     * Search settings from the data answer. urlSearch holds KEY_SEARCH where the query goes,
     * searchNext is appended to a next_href, and urlSearchPlay holds {TRACK_ID}.
     */
    public static String keywordSearch;
    public static String urlSearch;
    public static String searchNext;
    public static String urlSearchPlay;
    /**
     * Image used for tracks that bring none.
     */
    public static String defaultIcon;
    public static String country;

    /**
     * Paths on baseUrl: the data endpoint, and the count endpoint with its app code.
     */
    public static String ENDPOINT = "data";
    public static String apiKey = "count";
    public static String appCode = "app";

    /**
     * Items per page of the paged lists.
     */
    public static final int PAGE_SIZE = 20;
}
