/*
 * Holds service keys and two stored flags. hasGotToken is true only when access_token is non-empty
 * and access_token_expires, compared with System.currentTimeMillis, still lies ahead. The expiry
 * must therefore be stored in epoch milliseconds.
 */
package com.ly.scan.virtuoso.config

import com.ly.scan.virtuoso.util.DSMmkvUtil

/**
 * 应用配置: 百度AI 的应用密钥, 协议同意状态, access_token 是否可用.
 */
object DSAppConfig {

    /**
     * 百度AI 应用的 API Key / Secret Key (oauth/2.0/token 的 client_id / client_secret).
     * 占位值, 不是真的密钥: 发布前换成本应用自己的.
     */
    const val BD_API_KEY = "BD_API_KEY_PLACEHOLDER"
    const val BD_SECRET_KEY = "BD_SECRET_KEY_PLACEHOLDER"

    /**
     * 极速数据 (历史上的今天) 的 appkey, 同样是占位值.
     */
    const val JISU_APPKEY = "JISU_APPKEY_PLACEHOLDER"

    @JvmStatic
    fun saveAgreement(agree: Boolean) = DSMmkvUtil.set("agreement", agree)

    /**
     * AuthService 存下的 token 还在有效期内.
     */
    @JvmStatic
    fun hasGotToken(): Boolean = !DSMmkvUtil.getString("access_token").isNullOrEmpty() &&
            DSMmkvUtil.getLong("access_token_expires") > System.currentTimeMillis()
}
