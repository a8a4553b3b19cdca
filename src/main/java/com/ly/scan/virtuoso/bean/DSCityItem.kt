package com.ly.scan.virtuoso.bean

/**
 * A row of the city picker: the name shown and the index (section) it is listed under.
 */
data class DSCityItem(val name: String, val index: String)
