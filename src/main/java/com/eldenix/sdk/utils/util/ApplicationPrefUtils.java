/*
 * Thin typed wrappers over one private SharedPreferences file: each getter returns the stored
 * value or the given default, and each setter or remove changes a single key.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, all kept in one SharedPreferences file.
 */
public class ApplicationPrefUtils {

    private static final String PREF_NAME = "eldenix_sdk_pref";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value, but a crash before the write finishes may lose it.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key stored with another type, e.g. getInt on a key written by setString,
        // throws ClassCastException.
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // Passing null as the value acts like remove, so a later getString returns the default.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
