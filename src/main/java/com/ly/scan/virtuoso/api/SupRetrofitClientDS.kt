/*
 * Supplies the API service for one host type and adds the shared cookie jar to the common client
 * setup.
 */
package com.ly.scan.virtuoso.api

import com.ly.scan.virtuoso.ext.CookieClassXT

import okhttp3.OkHttpClient

/**
 * description: 网络请求客户端
 */
class SupRetrofitClientDS(hostType: Int) : DSBaseRetrofitClient() {

    /**
     * Built on the first access of service and reused afterwards.
     */
    private val serviceDelegate = lazy { getService(DSApiService::class.java, hostType) }

    /**
     *  OkHttpClient的自定义配置, 子类的实现:实现自己的okhttp构建步骤
     **/
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieClassXT.cookieJar)
    }

    val service: DSApiService get() = serviceDelegate.value
}
