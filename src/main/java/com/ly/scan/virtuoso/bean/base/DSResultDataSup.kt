/*
 * Errors extend DSResultDataSup<Nothing>, so with out T they fit any result type; Success may
 * still hold null.
 */
package com.ly.scan.virtuoso.bean.base

/**
 * Result of a remote call: the data, the exception it threw, or a server message.
 */
sealed class DSResultDataSup<out T : Any> {

    data class Success<out T : Any>(val data: T?) : DSResultDataSup<T>()

    data class Error(val exception: Exception) : DSResultDataSup<Nothing>()

    data class ErrorMessage(val message: String) : DSResultDataSup<Nothing>()
}
