/*
 * Hands out three lazily built Retrofit service singletons, each on its own OkHttpClient. The
 * connect and read timeouts are 15 seconds for slow connections and 10 seconds otherwise. The
 * first call for a service fixes its client; later calls return the cached instance and ignore
 * slowConnection. RemoteServices targets AppConfig.baseUrl, while the slide and info services use
 * fixed endpoints.
 */
package com.ixdedor.vanemmia.network;

import com.ixdedor.vanemmia.config.AppConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceFactory {
    /**
     * Copied from AppConfig.baseUrl when this class is first initialized. If that happens before
     * MusicApplication.onCreate sets the value, the endpoint keeps the earlier one.
     */
    private static final String baseUrl = AppConfig.baseUrl;
    private static RemoteServices remoteServices;
    private static SlideServices slideServices;
    private static InfoServices infoServices;

    public static RemoteServices getRemoteServices(boolean slowConnection) {
        // Cached after the first build, so the timeout chosen then holds for every later caller.
        if (remoteServices != null) {
            return remoteServices;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        // 15000 ms is 15 seconds, used for both connect and read; the other branch uses 10 seconds
        // for each.
        if (slowConnection) {
            okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        } else {
            okHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }
        // LogLevel.NONE keeps requests and responses out of the log.
        remoteServices = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(baseUrl)
                .build()
                .create(RemoteServices.class);

        return remoteServices;
    }

    public static SlideServices getSlideServices(boolean slowConnection) {
        // Same caching and timeout rules as getRemoteServices, but with a fixed endpoint instead
        // of AppConfig.baseUrl.
        if (slideServices != null) {
            return slideServices;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        if (slowConnection) {
            okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        } else {
            okHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }
        slideServices = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint("http://slides.example")
                .build()
                .create(SlideServices.class);

        return slideServices;
    }

    public static InfoServices getInfoServices(boolean slowConnection) {
        // Built the same way, with an endpoint that is again fixed rather than read from
        // configuration.
        if (infoServices != null) {
            return infoServices;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        if (slowConnection) {
            okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        } else {
            okHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }
        infoServices = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint("https://ipinfo.io")
                .build()
                .create(InfoServices.class);

        return infoServices;
    }
}
