/*
 * Retrofit interface whose four methods send form-encoded POSTs to a path chosen by the caller,
 * under the endpoint ServiceFactory configures. Each delivers the parsed body asynchronously to a
 * Callback<Object>.
 */
package com.ixdedor.vanemmia.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RemoteServices {
    /**
     * Only this method sends the fixed User-Agent; the other three set no User-Agent of their own.
     */
    @Headers("User-Agent: Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1")
    @FormUrlEncoded
    @POST("/{path}")
    void getData(@Path(value = "path", encode = false) String path, @Field("datas") String ids, @Field("token") String token, Callback<Object> callback);

    /**
     * encode = false leaves the path unescaped, so a value containing slashes spans several URL
     * segments. limit and page are sent as text numbers.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSongs(@Path(value = "path", encode = false) String path, @Field("sarake") String sarake, @Field("type") String type, @Field("play_list_id") String playListId, @Field("limit") int limit, @Field("page") int page, @Field("nomoxop") String ids, Callback<Object> callback);

    /**
     * Sends item_id along with the same sarake and nomoxop fields that getSongs uses.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCount(@Path(value = "path", encode = false) String path, @Field("sarake") String sarake, @Field("nomoxop") String ids, @Field("item_id") String itemId, @Field("type") String type, Callback<Object> callback);

    /**
     * Like getSubmitCount but keyed by play_list_id, even though its Java parameter is named
     * itemId.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCountPlaylist(@Path(value = "path", encode = false) String path, @Field("sarake") String sarake, @Field("type") String type, @Field("nomoxop") String ids, @Field("play_list_id") String itemId, Callback<Object> callback);
}
