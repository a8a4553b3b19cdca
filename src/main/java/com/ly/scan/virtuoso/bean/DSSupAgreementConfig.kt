package com.ly.scan.virtuoso.bean

/**
 * 协议配置: the page address for an agreement key.
 */
data class DSSupAgreementConfig(
    var agreementType: String? = null,
    var agreementName: String? = null,
    var agreementUrl: String? = null
)
