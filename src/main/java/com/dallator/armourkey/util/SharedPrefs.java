package com.dallator.armourkey.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved session values (AccountID, AuthToken, MPIN, ...) in one preferences file.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "armourkey";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when the key was never set. */
    public static String getStringValue(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setStringValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isBooleanSet(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setABoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
