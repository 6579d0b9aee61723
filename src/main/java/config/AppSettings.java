/*
 * Reads the app id and key, the permission mode and the all-files-access flag from resources into
 * one shared instance. The fields are public and writable, so a change made through one caller is
 * seen by every later reader.
 */
package config;

import android.content.Context;
import android.content.res.Resources;

import com.kspfbq.kzfghye.R;

/**
 * The app's settings, read once from res/values/settings.xml.
 */
public class AppSettings {

    private static AppSettings instance;

    public String appId;
    public String appKey;
    public int permissionMode;
    public boolean requestAllFilesAccess;

    private AppSettings(Resources resources) {
        appId = resources.getString(R.string.app_id);
        appKey = resources.getString(R.string.app_key);
        permissionMode = resources.getInteger(R.integer.permission_mode);
        requestAllFilesAccess = resources.getBoolean(R.bool.request_all_files_access);
    }

    /**
     * synchronized, so two first callers can't build two instances; on later calls the Context is
     * not used.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context.getResources());
        }
        return instance;
    }
}
