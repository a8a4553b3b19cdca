/*
 * Reads device fields, with empty strings in place of null.
 */
package com.ly.scan.virtuoso.util

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.ly.scan.virtuoso.app.DSMyApplication

/**
 * A factory reset gives a new ANDROID_ID.
 */
object DSDeviceUtils {

    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /**
     * The ANDROID_ID of this device and app signing key.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getUniqueDeviceId(): String =
        Settings.Secure.getString(DSMyApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
