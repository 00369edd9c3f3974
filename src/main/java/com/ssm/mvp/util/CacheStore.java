package com.ssm.mvp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The screens' key-value cache (token, user id, account flags) in one SharedPreferences file.
 * A value saved as a number can be read as text and the other way round.
 */
public final class CacheStore {

    public static final String PREFS_NAME = "app_cache";

    private CacheStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the value as text, or "" when the key is missing
     */
    public static String getString(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * @return the value as a number, or 0 when the key is missing or not a number
     */
    public static int getInt(Context context, String key) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
