/*
 * Reads and writes string preferences in the app's shared preferences. getString returns an empty
 * string for a missing key, and putString commits with apply, which updates memory at once and
 * writes to disk in the background.
 */
package app.util;

import com.nortero.beauty360.application.MyApplication;

/**
 * 应用的偏好设置
 */
public class PrefsUtils {

    public static String getString(String key) {
        return MyApplication.getmSharedPreference().getString(key, "");
    }

    public static void putString(String key, String value) {
        MyApplication.getmSharedPreference().edit().putString(key, value).apply();
    }
}
