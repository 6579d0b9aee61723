/*
 * Requests hongbao data from the server as soon as an instance is constructed. It sends the app id
 * and key from AppSettings, the fixed string "98", and a device id when READ_PHONE_STATE is
 * granted. The call is enqueued, so results arrive later in Retrofit's callback. A body with code
 * "200" is stored in the static ModuleTag.hongbaoMode, and an EventBus message with flag1
 * "hongbao" is posted.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.bslyun.app.MainApplication;
import com.bslyun.app.modes.EventBusMessage;
import com.bslyun.app.modes.HongbaoMode;

import config.AppSettings;
import data.ModuleTag;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HongbaoFetcher {

    public HongbaoFetcher(final Context context, boolean isOpen) {
        // Stays empty when READ_PHONE_STATE is not granted, and the request is still sent.
        String imei = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = DeviceUtils.getDeviceId(context);
        }
        Call<HongbaoMode> call = MainApplication.getServerAPI().getHongbao(ModuleTag.hongbaoUrl, AppSettings.getInstance(context).appId, AppSettings.getInstance(context).appKey,
                "98", imei, "");
        call.enqueue(new Callback<HongbaoMode>() {
            @Override
            public void onFailure(Call<HongbaoMode> call, Throwable t) {
                EventBusMessage messageEvent = new EventBusMessage();
                messageEvent.flag1 = "hongbao";
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onResponse(Call<HongbaoMode> hCall, Response<HongbaoMode> hResponse) {
                HongbaoMode hongbaoMode = hResponse.body();
                // A null body or any code other than "200" posts nothing at all.
                if (hongbaoMode != null && hongbaoMode.getCode().equals("200")) {
                    ModuleTag.hongbaoMode = hongbaoMode;
                    EventBusMessage messageEvent = new EventBusMessage();
                    messageEvent.flag1 = "hongbao";
                    EventBus.getDefault().post(messageEvent);
                }
            }
        });

    }
}
