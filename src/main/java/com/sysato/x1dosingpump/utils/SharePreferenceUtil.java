/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor, with typed getters
 * that fall back to the caller's default and setters that save through apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.sysato.x1dosingpump.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file, named by the caller.
 */
public class SharePreferenceUtil {
    /**
     * 0 until the guide's last button is pressed, then 1.
     */
    private static final String START_STATUS = "start_status";
    private SharedPreferences sp;

    public SharePreferenceUtil(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads 0 when nothing was ever stored under the key, as on a fresh install.
     */
    public int getStartStatus() {
        return sp.getInt(START_STATUS, 0);
    }

    public void setStartStatus(int status) {
        sp.edit().putInt(START_STATUS, status).apply();
    }
}
