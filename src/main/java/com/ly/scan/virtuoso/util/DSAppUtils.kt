/*
 * Reads the installed app's versionName from the package manager, giving an empty string when none
 * is set.
 */
package com.ly.scan.virtuoso.util

import com.ly.scan.virtuoso.app.DSMyApplication

object DSAppUtils {

    @JvmStatic
    fun getAppVersionName(): String {
        val context = DSMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
