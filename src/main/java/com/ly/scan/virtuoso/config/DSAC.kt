/*
 * Keeps the push switch in one shared instance, stored as text. Any value other than "false",
 * including no value at all, reads as on.
 */
package com.ly.scan.virtuoso.config

import com.ly.scan.virtuoso.util.DSMmkvUtil

/**
 * App settings the user switches: push messages (on until switched off), kept across starts.
 */
class DSAC private constructor() {

    var push: Boolean
        get() = DSMmkvUtil.getString(KEY_PUSH) != "false"
        set(value) = DSMmkvUtil.set(KEY_PUSH, value.toString())

    companion object {
        private const val KEY_PUSH = "push"
        private val instance = DSAC()

        @JvmStatic
        fun getInstance(): DSAC = instance
    }
}
