package com.ixdedor.vanemmia.network;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of the slide service: GETs a path chosen by the caller. With encode = false
 * the path is inserted unescaped.
 */
public interface SlideServices {
    @GET("/{path}")
    void getData(@Path(value = "path", encode = false) String path, Callback<Object> callback);
}
