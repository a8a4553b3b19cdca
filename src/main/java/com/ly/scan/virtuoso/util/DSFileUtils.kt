/*
 * Gives the shared storage root and reads whole files into memory; an unreadable path throws
 * IOException.
 */
package com.ly.scan.virtuoso.util

import android.os.Environment
import java.io.File

object DSFileUtils {

    /**
     * The root of shared storage.
     */
    @JvmStatic
    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    @JvmStatic
    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()
}
