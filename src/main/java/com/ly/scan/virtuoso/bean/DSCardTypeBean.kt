/*
 * Pairs a card type's name with whether it is currently selected.
 */
package com.ly.scan.virtuoso.bean

data class DSCardTypeBean(var name: String, var selected: Boolean)
