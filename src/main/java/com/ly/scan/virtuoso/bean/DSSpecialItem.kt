package com.ly.scan.virtuoso.bean

/**
 * A special additional deduction: its name, monthly amount (yuan) and whether it is claimed.
 */
data class DSSpecialItem(var name: String, var account: Int, var isCheck: Boolean)
