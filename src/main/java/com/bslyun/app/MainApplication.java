/*
 * Builds the single ServerAPI client when the process starts, using Retrofit with Gson to read
 * JSON replies, and hands it to the rest of the app through a static getter.
 */
package com.bslyun.app;

import android.app.Application;

import com.kspfbq.kzfghye.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainApplication extends Application {

    private static ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once, on the server address from the settings.
        serverAPI = new Retrofit.Builder()
                .baseUrl(getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerAPI.class);
    }

    public static ServerAPI getServerAPI() {
        // Null until onCreate has run.
        return serverAPI;
    }
}
