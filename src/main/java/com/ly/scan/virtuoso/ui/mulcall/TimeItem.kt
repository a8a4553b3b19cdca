package com.ly.scan.virtuoso.ui.mulcall

/**
 * A delay of the fake call (seconds) and whether it is the chosen one.
 */
data class TimeItem(var time: Int, var isCheck: Boolean)
