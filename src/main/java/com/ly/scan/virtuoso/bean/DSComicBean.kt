package com.ly.scan.virtuoso.bean

/**
 * 去雾 / 人像动漫化结果: image is the processed picture in Base64.
 */
data class DSComicBean(var log_id: Long = 0, var image: String? = null)
