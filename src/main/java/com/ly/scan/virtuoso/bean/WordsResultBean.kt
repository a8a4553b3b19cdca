package com.ly.scan.virtuoso.bean

/**
 * The words recognised on one page.
 */
data class WordsResultBean(var words: String? = null)
