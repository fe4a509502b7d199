/*
 * Thin typed wrapper over SharedPreferences. putValue and getValue pick the typed writer or reader
 * from the runtime type of the value or the default, and clearPrefs empties a whole file. Every
 * write goes through applyOrCommit.
 */
package com.quavador.dui.auth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PrefsHelper {
    public PrefsHelper() {
    }

    public static void putValue(Context context, String config, String prop, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(config, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(prop, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(prop, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(prop, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(prop, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(prop, (long) value);
        } else {
            editor.putString(prop, value.toString());
        }

        applyOrCommit(editor);
    }

    private static void applyOrCommit(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk in the background; commit, the only
        // choice before API 9, writes synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static Object getValue(Context context, String config, String prop, Object defValue) {
        SharedPreferences preferences = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return preferences.getString(prop, (String) defValue);
        }

        if (defValue instanceof Integer) {
            return preferences.getInt(prop, (int) defValue);
        }

        if (defValue instanceof Boolean) {
            return preferences.getBoolean(prop, (boolean) defValue);
        }

        if (defValue instanceof Float) {
            return preferences.getFloat(prop, (float) defValue);
        }

        if (defValue instanceof Long) {
            return preferences.getLong(prop, (long) defValue);
        }

        // A null default, or a type with no reader such as Double, returns null without reading
        // the file.
        return null;
    }

    public static void clearPrefs(Context context, String config) {
        SharedPreferences preferences = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        applyOrCommit(editor);
    }
}
