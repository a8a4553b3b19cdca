/*
 * Callers get a DSResultDataSup either way, and an Error that the call returns itself passes
 * through unchanged.
 */
package com.ly.scan.virtuoso.util

import com.ly.scan.virtuoso.bean.base.DSResultDataSup

/**
 * Runs a remote call and turns what it throws into [DSResultDataSup.Error].
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> DSResultDataSup<T>): DSResultDataSup<T> {
    return try {
        call()
    } catch (e: Exception) {
        DSResultDataSup.Error(e)
    }
}
