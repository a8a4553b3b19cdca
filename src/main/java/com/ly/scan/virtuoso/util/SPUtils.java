/*
 * Eagerly created singleton over the "sp_utils" preferences file. Every read goes through
 * DSMyApplication.CONTEXT, so that must be set before the first call.
 */
package com.ly.scan.virtuoso.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ly.scan.virtuoso.app.DSMyApplication;

/**
 * Camera settings (such as "camera_mirror") in the app's SharedPreferences.
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Android caches SharedPreferences by name, so looking it up on each read does not reread the
     * file.
     */
    private SharedPreferences prefs() {
        return DSMyApplication.CONTEXT.getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
