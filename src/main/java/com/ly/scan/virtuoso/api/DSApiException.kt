package com.ly.scan.virtuoso.api

/**
 * 自定义 api 异常.
 */

class DSApiException(var code: Int, override var message: String) : RuntimeException()
