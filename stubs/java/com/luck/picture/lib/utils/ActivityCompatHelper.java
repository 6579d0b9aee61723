package com.luck.picture.lib.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the picture picker's helper: no request for a finishing or destroyed activity.
 */
public class ActivityCompatHelper {

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
