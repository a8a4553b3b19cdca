/*
 * Recognised text lines; each level, down to a line's words, may be null.
 */
package com.ly.scan.virtuoso.bean

/**
 * 通用文字识别结果: 每行一个 words.
 */
data class SupScanBean(var log_id: Long? = null, var words_result_num: Int? = null, var words_result: List<Words>? = null) {
    data class Words(var words: String? = null)
}
