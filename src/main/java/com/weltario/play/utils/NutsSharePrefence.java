/*
 * Wraps the private SharedPreferences file NutsSDK. Each instance looks that file up again, so
 * instances made from any of the app's contexts share the same values. Writes go through apply(),
 * so a value is readable at once while the disk write finishes later.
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
 * The SDK's preferences. A missing string reads as "", a missing number as 0; the lists of
 * getInfo and saveInfo are kept as JSON.
 */
public class NutsSharePrefence {
    private static final String NAME = "NutsSDK";
    private final SharedPreferences sp;

    public NutsSharePrefence(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String loadString(String key) {
        return sp.getString(key, "");
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int loadInt(String key) {
        return sp.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean loadBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static List<Map<String, String>> getInfo(Context context, String key) {
        String json = new NutsSharePrefence(context).loadString(key);
        // An absent or blank entry gives a new empty list rather than null, so callers can add to
        // it.
        if (StringUtils.isEmptyString(json)) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic type, so Gson builds maps of strings rather than maps of
        // plain objects.
        return new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }

    public static void saveInfo(Context context, String key, List<Map<String, String>> info) {
        // The whole list is rewritten each time; saving an empty list stores "[]".
        new NutsSharePrefence(context).saveString(key, new Gson().toJson(info));
    }
}
