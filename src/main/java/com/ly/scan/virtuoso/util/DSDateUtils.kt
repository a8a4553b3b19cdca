/*
 * Formats millisecond times as local date and minutes.
 */
package com.ly.scan.virtuoso.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DSDateUtils {

    /**
     * A new formatter is made per call; null becomes 0, the epoch, which is also what lastModified
     * gives for a missing file.
     */
    @JvmStatic
    fun convertMsToDate(ms: Long?): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ms ?: 0L))

    @JvmStatic
    fun getFileLastModifiedTime(file: File): String = convertMsToDate(file.lastModified())
}
