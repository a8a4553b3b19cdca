/*
 * Static, null-safe emptiness check for Java and Kotlin callers; text of only spaces counts as not
 * empty.
 */
package com.ly.scan.virtuoso.util

object DSStringUtils {

    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
