/*
 * Names files under Context.filesDir, which is private to the app. The name defaults to pic.jpg,
 * so calls made without a name share one file.
 */
package com.ly.scan.virtuoso.ui.zsscan

import android.content.Context
import java.io.File

object XTFileUtilSup {

    /**
     * A file of the given name in the app's own files folder, where pages and results are kept.
     */
    @JvmStatic
    fun getSaveFile(context: Context, name: String = "pic.jpg"): File = File(context.filesDir, name)
}
