package com.ixdedor.vanemmia.network;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

/**
 * Downloads a playlist feed. Blocking: call it off the main thread.
 */
public class FeedFetcher {

    /**
     * Returns the body of the feed at playlistId (the feed URL), or null on any failure. Both
     * timeouts are 10 seconds.
     */
    public String fetch(String playlistId) {
        try {
            OkHttpClient okClient = new OkHttpClient();
            okClient.setConnectTimeout(10, TimeUnit.SECONDS);
            okClient.setReadTimeout(10, TimeUnit.SECONDS);
            Request request = new Request.Builder().url(playlistId).build();
            Response response = okClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
