/*
 * Boolean settings in the "runfastpeisong" preferences file; init must run before any put or get,
 * and a key that was never set reads as false.
 */
package com.evsatro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("runfastpeisong", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
