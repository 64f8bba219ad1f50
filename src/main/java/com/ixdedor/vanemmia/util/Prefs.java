/*
 * Reads and writes the application-wide app_prefs file through MyApplication's instance, choosing
 * the int or String accessor from the runtime type of the default or the value.
 */
package com.ixdedor.vanemmia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdedor.vanemmia.UI.MyApplication;

/**
 * App-wide preferences, kept as ints or Strings after the type of the default or the value.
 */
public class Prefs {

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        // Any non-Integer default, null included, takes the String path; a default of another type
        // fails the cast, and reading a key stored as an int this way throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return preferences().getInt(key, (Integer) defaultValue);
        }
        return preferences().getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        if (value instanceof Integer) {
            preferences().edit().putInt(key, (Integer) value).apply();
        } else {
            preferences().edit().putString(key, (String) value).apply();
        }
    }
}
