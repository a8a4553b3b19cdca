/*
 * Compares two dotted version strings by their numeric parts.
 */
package com.ly.scan.virtuoso.util

object DSAppSizeUtils {

    /**
     * True when the remote version is newer than the current one, comparing the dotted numbers
     * part by part ("1.0.10" is newer than "1.0.9"; a missing part counts as 0). A part that is not
     * a number counts as 0.
     */
    @JvmStatic
    fun isUpdata(current: String, remote: String): Boolean {
        val now = current.trim().split(".").map { it.toIntOrNull() ?: 0 }
        val next = remote.trim().split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(now.size, next.size)) {
            val a = now.getOrElse(i) { 0 }
            val b = next.getOrElse(i) { 0 }
            // The first differing part decides: for current 2.1 and remote 2.0.9, the second parts
            // are 1 and 0, so the answer is false.
            if (a != b) return b > a
        }
        // Equal versions, including 1.0 against 1.0.0, are not newer.
        return false
    }
}
