package com.bslyun.app;

import com.bslyun.app.modes.HongbaoMode;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import s5.b_2;
import z4.d0_2;

/**
 * The app's server. A relative url is resolved against the server address.
 */
public interface ServerAPI {

    @Streaming
    @GET
    b_2<d0_2> downloadFile(@Url String url);

    @FormUrlEncoded
    @POST
    b_2<HongbaoMode> getHongbao(@Url String url, @Field("appId") String appId, @Field("appKey") String appKey,
                                @Field("type") String type, @Field("imei") String imei, @Field("ext") String ext);
}
