/*
 * Calls Activity directly, without AndroidX's API-level checks.
 */
package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's ActivityCompat, on the Activity's own methods.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
