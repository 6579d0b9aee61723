/*
 * Checks that starting MainActivity under Robolectric runs MainApplication first, whose onCreate
 * builds the ServerAPI client, and that AppSettings reads the same app id the activity's resources
 * hold.
 */
package com.bslyun.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bslyun.app.MainApplication;
import com.kspfbq.kzfghye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsMainActivityUnderMainApplicationWithSettingsRead() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication);
        // Non-null only because the application's onCreate ran before the activity started.
        assertNotNull(MainApplication.getServerAPI());
        assertEquals(activity.getString(R.string.app_id), AppSettings.getInstance(activity).appId);
    }
}
