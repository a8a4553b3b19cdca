package com.ly.scan.virtuoso.bean

/**
 * 拉伸修复结果: image is the restored picture in Base64.
 */
data class DSStretchRestoreResponse(var log_id: Long? = null, var image: String? = null)
