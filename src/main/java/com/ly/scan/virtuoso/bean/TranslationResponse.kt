package com.ly.scan.virtuoso.bean

/**
 * 图片翻译结果: pasteImg is the translated picture in Base64.
 */
data class TranslationResponse(
    var from: String? = null,
    var to: String? = null,
    var sumSrc: String? = null,
    var sumDst: String? = null,
    var pasteImg: String? = null
)
