package com.ly.scan.virtuoso.api

/**
 * api 返回值，包括 code message 和 data.
 */
data class DSApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    /**
     * code 不为 200 时抛出 [DSApiException]
     * @return data: T
     */
    fun apiData(): T? {
        // Only code 200 counts as success, and data may still be null then.
        return if (code == 200) data.let {
            it
        } else throw DSApiException(code, message)
    }
}
