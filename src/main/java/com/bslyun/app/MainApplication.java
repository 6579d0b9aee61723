package com.bslyun.app;

import android.app.Application;

import com.kspfbq.kzfghye.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import s5.b_2;
import z4.d0_2;

public class MainApplication extends Application {

    private static ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once, on the server address from the settings.
        serverAPI = new Retrofit.Builder()
                .baseUrl(getString(R.string.server_url))
                .addCallAdapterFactory(new b_2.Adapter())
                .addConverterFactory(new d0_2.Converter())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ServerAPI.class);
    }

    public static ServerAPI getServerAPI() {
        return serverAPI;
    }
}
