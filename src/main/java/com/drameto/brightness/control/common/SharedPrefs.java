/*
 * Writes go to a private file named brightness_control_prefs, not to the default preferences that
 * NightService and the widget read. apply updates memory at once and saves to disk in the
 * background.
 */
package com.drameto.brightness.control.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's own preferences file.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "brightness_control_prefs";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
