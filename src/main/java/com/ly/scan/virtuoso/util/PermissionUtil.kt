/*
 * Checks runtime permissions without requesting any. An empty array gives true, because all holds
 * for no elements.
 */
package com.ly.scan.virtuoso.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * Whether every one of the permissions is granted.
     */
    @JvmStatic
    fun isGran(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
