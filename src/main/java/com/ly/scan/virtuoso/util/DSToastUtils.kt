/*
 * Shows toasts through the application context from any thread. On the main thread the toast shows
 * at once; from any other thread it is posted to the main looper.
 */
package com.ly.scan.virtuoso.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.ly.scan.virtuoso.app.DSMyApplication

object DSToastUtils {

    @JvmStatic
    fun showShort(message: CharSequence?) = show(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLong(message: CharSequence?) = show(message, Toast.LENGTH_LONG)

    private fun show(message: CharSequence?, duration: Int) {
        // Null and empty messages show nothing, so callers need no check of their own.
        if (message.isNullOrEmpty()) return
        val toast = Runnable { Toast.makeText(DSMyApplication.CONTEXT, message, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
