/*
 * Every level may be null, so reading a word means checking results, each Result and its Words.
 */
package com.ly.scan.virtuoso.bean

/**
 * 文档版面分析结果: 每个 results 一段文字 (words.word).
 */
data class DocAnalysisBean(var log_id: Long? = null, var results_num: Int? = null, var results: List<Result>? = null) {
    data class Result(var words_type: String? = null, var words: Words? = null)
    data class Words(var word: String? = null)
}
