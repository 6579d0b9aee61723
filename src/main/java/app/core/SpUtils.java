/*
 * Keeps string values under string keys in one private SharedPreferences file, app_data, which is
 * fetched again from the given Context on every call.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class: 本地存储，应用的一个 SharedPreferences 文件
 */
public class SpUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply updates the in-memory copy at once, so a get right after already sees the value;
        // the disk write follows later.
        sp(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
