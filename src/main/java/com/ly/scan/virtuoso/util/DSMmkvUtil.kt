/*
 * Every access asks the application context for the same named preferences file, and the typed
 * getters read back what set wrote.
 */
package com.ly.scan.virtuoso.util

import android.content.Context
import android.content.SharedPreferences
import com.ly.scan.virtuoso.app.DSMyApplication

/**
 * Key-value settings kept across starts, in the app's SharedPreferences.
 */
object DSMmkvUtil {

    private val prefs: SharedPreferences
        get() = DSMyApplication.CONTEXT.getSharedPreferences("ds_mmkv", Context.MODE_PRIVATE)

    @JvmStatic
    fun set(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            // A null value removes the key; a type not listed, such as Double, is stored as its
            // text and must be read with getString.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    @JvmStatic
    fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    @JvmStatic
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)
}
