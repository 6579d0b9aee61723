package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bslyun.app.MainApplication;
import com.bslyun.app.modes.EventBusMessage;
import com.bslyun.app.modes.HongbaoMode;

import config.AppSettings;
import data.ModuleTag;
import l5.c_2;
import s5.b_2;
import s5.d_2;
import s5.p_2;

public class HongbaoFetcher {

    /**
     * The constructor sends the request itself. Results arrive later in the callback below, not on
     * return.
     */
    public HongbaoFetcher(final Context context, boolean isOpen) {
        String imei = "";
        // The device id is sent only when READ_PHONE_STATE is granted. Otherwise an empty string
        // goes out.
        if (r.b_2.a(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = DeviceUtils.getDeviceId(context);
        }
        b_2<HongbaoMode> mall = MainApplication.getServerAPI().getHongbao(ModuleTag.hongbaoUrl, AppSettings.getInstance(context).appId, AppSettings.getInstance(context).appKey,
                "98", imei, "");
        mall.j(new d_2<HongbaoMode>() {
            @Override
            public void onFailure(b_2<HongbaoMode> call, Throwable t) {
                // Failure still posts the "hongbao" event, but ModuleTag.hongbaoMode is left
                // unchanged.
                EventBusMessage messageEvent = new EventBusMessage();
                messageEvent.flag1 = "hongbao";
                c_2.c().l(messageEvent);
            }

            @Override
            public void onResponse(b_2<HongbaoMode> hCall, p_2<HongbaoMode> hResponse) {
                HongbaoMode hongbaoMode = hResponse.a();
                // Only a non-null body with code "200" gets through. Other responses post no event
                // at all.
                if (hongbaoMode != null && hongbaoMode.getCode().equals("200")) {
                    // Stored before posting, so listeners reading ModuleTag.hongbaoMode see the
                    // new value.
                    ModuleTag.hongbaoMode = hongbaoMode;
                    EventBusMessage messageEvent = new EventBusMessage();
                    messageEvent.flag1 = "hongbao";
                    c_2.c().l(messageEvent);
                }
            }
        });

    }
}
