/*
 * Keeps string and int values, plus lists of maps stored as Gson JSON strings, in one private
 * preferences file named nuts_share_prefence. The static helpers build a new instance over that
 * same file, so values written through any instance or helper are read back by all of them. Saves
 * use commit, which writes synchronously on the calling thread.
 */
package com.weltario.play.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：SDK 的本地标记 (flags, counters and lists kept in one preferences file)
 */
public class NutsSharePrefence {
    private static final String NAME = "nuts_share_prefence";
    private final SharedPreferences preferences;

    public NutsSharePrefence(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key was never saved. */
    public String loadString(String key) {
        return preferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** 0 when the key was never saved. */
    public int loadInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** The list saved under the key, as a new mutable list; empty when none. */
    public static <T> List<Map<String, T>> getInfo(Context context, String key) {
        String json = new NutsSharePrefence(context).loadString(key);
        // If nothing is stored or the JSON parses to null, a new empty ArrayList takes its place,
        // so callers never get null.
        List<Map<String, T>> list = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        return list == null ? new ArrayList<Map<String, T>>() : list;
    }

    public static void saveInfo(Context context, String key, List<? extends Map<String, ?>> list) {
        new NutsSharePrefence(context).saveString(key, new Gson().toJson(list));
    }
}
