/*
 * A string of spaces is not empty, and other types, including primitive arrays such as IntArray,
 * never count as empty.
 */
package com.ly.scan.virtuoso.util

object DSObjectUtils {

    /**
     * Null, an empty string, collection, map or array counts as empty.
     */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
