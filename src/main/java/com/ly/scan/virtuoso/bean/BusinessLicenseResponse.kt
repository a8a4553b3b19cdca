/*
 * Every field is nullable with a default, so an absent value stays null; only WordsItem is
 * Serializable.
 */
package com.ly.scan.virtuoso.bean

import java.io.Serializable

/**
 * 营业执照识别结果: words_result maps each field name (单位名称, 法人…) to its words.
 */
data class BusinessLicenseResponse(
    var log_id: Long? = null,
    var words_result_num: Int? = null,
    var words_result: HashMap<String, WordsItem>? = null
) {
    data class WordsItem(var words: String? = null) : Serializable
}
