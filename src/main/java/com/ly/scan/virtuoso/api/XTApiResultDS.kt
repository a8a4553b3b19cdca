/*
 * Response wrapper whose apiData returns data only when error_code is 0, and otherwise throws
 * DSApiException.
 */
package com.ly.scan.virtuoso.api

class XTApiResultDS<T>(
    val error_code: Int,
    val error_msg: String,
    var data: T?
) {
    fun apiData(): T? {
        if (error_code != 0) {
            throw DSApiException(error_code, error_msg)
        } else {
            return data.let {
                it
            }
        }
    }
}
