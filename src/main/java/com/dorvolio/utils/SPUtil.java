package com.dorvolio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvolio.base.App;
import com.google.gson.Gson;

/**
 * Key-value store in the app's SharedPreferences. Objects are kept as Gson JSON.
 */
public class SPUtil {

    private static final String SP_NAME = "dorvolio_sp";

    private static SharedPreferences getSp() {
        return App.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static void putObject(String key, Object object) {
        putString(key, new Gson().toJson(object));
    }

    /**
     * Returns null when nothing is stored under key or the stored text does not parse as clazz.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getSp().getString(key, null);
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every stored value.
     */
    public static void clear() {
        getSp().edit().clear().apply();
    }
}
