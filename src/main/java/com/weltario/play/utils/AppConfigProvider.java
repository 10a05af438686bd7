/*
 * Reads and writes strings in the "nuts_config_store" preferences file. write uses commit, so it
 * blocks until the value is stored; read gives null for a key that was never written.
 */
package com.weltario.play.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The storage behind ConfigStore: one private preferences file of the app, text by key.
 */
public class AppConfigProvider {
    private final SharedPreferences preferences;

    public AppConfigProvider(Context context) {
        preferences = context.getSharedPreferences("nuts_config_store", Context.MODE_PRIVATE);
    }

    public String read(String key) {
        return preferences.getString(key, null);
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
