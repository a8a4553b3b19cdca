/*
 * Eagerly created singleton over the "share_data" preferences file. It offers typed single values,
 * chosen by the runtime type of the value or default, and whole lists stored as Gson JSON strings.
 * Writes use apply, so they return before reaching disk. Reads and writes go through
 * DSMyApplication.CONTEXT, which must be set before the first call.
 */
package com.ly.scan.virtuoso.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.scan.virtuoso.app.DSMyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Counters and lists (such as the "templates" history) kept in the app's SharedPreferences.
 */
public class SharedPreUtils {
    private static final SharedPreUtils INSTANCE = new SharedPreUtils();

    private SharedPreUtils() {
    }

    public static SharedPreUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return DSMyApplication.CONTEXT.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /**
     * The stored value of the default's type, or the default when none is stored.
     */
    public Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = prefs();
        // The default's runtime type picks the getter. A value stored under the key with another
        // type makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) return sp.getString(key, (String) defaultObject);
        if (defaultObject instanceof Integer) return sp.getInt(key, (Integer) defaultObject);
        if (defaultObject instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultObject);
        if (defaultObject instanceof Float) return sp.getFloat(key, (Float) defaultObject);
        if (defaultObject instanceof Long) return sp.getLong(key, (Long) defaultObject);
        // A null default, or one of any other type, is returned unread. For example, getParam(k,
        // 3.0) with a Double gives 3.0 whatever is stored.
        return defaultObject;
    }

    public void setParam(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Types outside the five are stored as their String.valueOf text: a Double 3.0 becomes
        // "3.0" and null becomes "null". Only a String default reads them back.
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, String.valueOf(value));
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * The list stored under the tag as JSON; empty when none is stored.
     */
    public <T> List<T> getDataList(String tag) {
        String json = prefs().getString(tag, null);
        // No entry gives a new, mutable, empty list instead of null.
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<T>>() {
        }.getType());
    }

    public <T> void setDataList(String tag, List<T> list) {
        // The whole list is serialized again and replaces the old entry on every call.
        prefs().edit().putString(tag, new Gson().toJson(list)).apply();
    }
}
