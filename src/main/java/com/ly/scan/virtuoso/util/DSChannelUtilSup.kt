/*
 * Reads the build's channel name from the manifest.
 */
package com.ly.scan.virtuoso.util

import android.content.Context
import android.content.pm.PackageManager

object DSChannelUtilSup {

    /**
     * 渠道名: manifest 中 application 的 meta-data "CHANNEL", 没有时为 "official".
     */
    @JvmStatic
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL")
    } catch (e: PackageManager.NameNotFoundException) {
        // A CHANNEL value that is not a string, such as a plain number, also reads as null from
        // the Bundle and gives "official".
        null
    } ?: "official"
}
