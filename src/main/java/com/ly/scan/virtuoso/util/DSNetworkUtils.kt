/*
 * Asks ConnectivityManager for the active network, and with no active network the answer is false.
 */
package com.ly.scan.virtuoso.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the device has a connected network.
 */
@Suppress("DEPRECATION")
fun Context.isInternetAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}
