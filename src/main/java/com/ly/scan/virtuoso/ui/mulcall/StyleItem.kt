package com.ly.scan.virtuoso.ui.mulcall

/**
 * A call-screen style (its picture) and whether it is the chosen one.
 */
data class StyleItem(var resource: Int, var isCheck: Boolean)
