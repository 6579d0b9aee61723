/*
 * Declares the app's two HTTP calls as a Retrofit interface: a streamed GET of any file by url,
 * and a form-encoded POST that sends the app's id, key, type, device id and extra text and gets
 * the hongbao answer back.
 */
package com.bslyun.app;

import com.bslyun.app.modes.HongbaoMode;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's server. A relative url is resolved against the server address.
 */
public interface ServerAPI {

    /**
     * The body is read from the network as the caller consumes it instead of being buffered first,
     * so large files don't have to fit in memory.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST
    Call<HongbaoMode> getHongbao(@Url String url, @Field("appId") String appId, @Field("appKey") String appKey,
                                 @Field("type") String type, @Field("imei") String imei, @Field("ext") String ext);
}
