/*
 * Status bar helpers for activities drawing under the bar. setPaddingSmart pushes a view's content
 * below the bar by the bar's pixel height, read from the platform's dimension resource. darkMode
 * flips only the light-status-bar flag.
 */
package com.ly.scan.virtuoso.util

import android.app.Activity
import android.content.Context
import android.view.View

object DSStatusBarUtil {

    /**
     * Makes room for the status bar above the view: its height and top padding grow by the bar's
     * height.
     */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View) {
        val height = getStatusBarHeight(context)
        val lp = view.layoutParams
        // Only a fixed positive height grows. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative
        // and are left as they are.
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        // The padding is added on every call, so calling this twice on one view adds the bar
        // height twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * Dark status bar text and icons on a light bar, or light ones when dark is false.
     */
    @JvmStatic
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears just that bit and keeps every other visibility flag already set.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the resource is not found, which leaves the view unpadded.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
