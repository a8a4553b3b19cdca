/*
 * Creates a shared notification manager and a notification builder from an Application, and on
 * Android O and later first registers a low-importance channel so the builder is tied to it. Both
 * fields stay null until showNotification runs, so callers must invoke it before using them.
 */
package com.ly.scan.virtuoso.ext

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.ly.scan.virtuoso.R

object XTFrontNotify {

    @JvmField
    var notificationManager: NotificationManager? = null
    @JvmField
    var builder: NotificationCompat.Builder? = null

    @JvmStatic
    fun showNotification(application: Application) {

        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so the builder there must use the same id
        // "Notifa" as the channel just created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            notificationManager!!.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(application, "Notifa")
        } else {
            builder = NotificationCompat.Builder(application)
        }
    }
}
