/*
 * Drops repeated clicks on a view.
 */
package com.ly.scan.virtuoso.util

import android.os.SystemClock
import android.view.View

object DSRxUtils {

    /**
     * Clicks within this many milliseconds of the last one that went through are ignored.
     */
    private const val INTERVAL = 500L

    interface OnEvent {
        fun onEventClick()
    }

    @JvmStatic
    fun doubleClick(view: View, onEvent: OnEvent) {
        // Each call has its own last time, so each view is throttled separately; elapsedRealtime
        // ignores wall-clock changes.
        var last: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // For clicks at 0, 300 and 600 ms, the first and third go through, since 600 - 0 is at
            // least 500.
            if (last == null || now - last!! >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
