package com.bslyun.app;

import android.net.Uri;

import com.bslyun.app.activity.MainActivity;
import com.kspfbq.kzfghye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import data.ModuleTag;
import server.StubServer;

/**
 * The app's start, as the README runs it: starts the stand-in server on the settings' address,
 * then MainApplication and MainActivity as Android would, and prints what came back.
 * Not one of the tests: run by name with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        var server = StubServer.start(port, new File("target"), new File("stubs/apps.properties"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Opened " + activity.getClass().getName() + " under " + activity.getApplication().getClass().getName());
            for (int i = 0; i < 50 && ModuleTag.hongbaoMode == null; i++) {
                Thread.sleep(100);
            }
            System.out.println("Hongbao answer: " + (ModuleTag.hongbaoMode == null ? "none" : "code " + ModuleTag.hongbaoMode.getCode()));
        } finally {
            server.stop(0);
        }
    }
}
