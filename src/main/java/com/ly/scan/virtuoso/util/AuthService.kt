/*
 * Fetches the access token with the client-credentials grant and stores it with its expiry time in
 * milliseconds.
 */
package com.ly.scan.virtuoso.util

import com.ly.scan.virtuoso.api.BD_URL
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.config.DSAppConfig
import kotlinx.coroutines.runBlocking

/**
 * 百度AI 的 access_token.
 */
object AuthService {

    /**
     * 向 oauth/2.0/token 申请 token, 存到 MMKV 的 "access_token" (有效期到 "access_token_expires").
     * 阻塞, 在子线程调用. 失败时返回 null.
     */
    @JvmStatic
    fun getAuth(): String? = try {
        val maps = mapOf(
            "grant_type" to "client_credentials",
            "client_id" to DSAppConfig.BD_API_KEY,
            "client_secret" to DSAppConfig.BD_SECRET_KEY
        )
        // runBlocking makes the suspend request synchronous on the calling thread, and an answer
        // that is not a map gives null.
        val answer = runBlocking { SupRetrofitClientDS(BD_URL).service.getAcessToken(maps) } as? Map<*, *>
        val token = answer?.get("access_token") as? String
        if (!token.isNullOrEmpty()) {
            // expires_in is in seconds and may come as any number type: 2592000 gives an expiry
            // 2,592,000,000 ms from now, and a missing value stores the current time.
            val expiresIn = (answer["expires_in"] as? Number)?.toLong() ?: 0L
            DSMmkvUtil.set("access_token", token)
            DSMmkvUtil.set("access_token_expires", System.currentTimeMillis() + expiresIn * 1000)
        }
        token
    } catch (e: Exception) {
        null
    }
}
