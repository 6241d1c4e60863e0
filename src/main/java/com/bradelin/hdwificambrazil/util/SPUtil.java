/*
 * Wraps one private SharedPreferences file in static methods that share the sp field. init must
 * run before put, get or getInt, or those calls fail on a null sp. put writes with apply, so the
 * change lands in memory at once and on disk later.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. A value is stored by the type of the object put, and read back by the
 * type of the default given (a null default reads a String).
 */
public class SPUtil {
    private static final String FILE_NAME = "hdwificam_prefs";
    private static SharedPreferences sp;

    public static void init(Context context) {
        // The application context lets the static field live as long as the process without
        // holding an activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, is stored as its toString text. A null value
            // stores a null String, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Reading with a default of another type than the stored one makes SharedPreferences throw
        // ClassCastException, for example an Integer put read with a String default.
        return sp.getString(key, (String) defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }
}
