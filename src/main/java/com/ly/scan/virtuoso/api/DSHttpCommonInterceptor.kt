/*
 * Copies each request, sets every map entry as a header using the value's toString, and sends the
 * copy on.
 */
package com.ly.scan.virtuoso.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds each common parameter to every request as a header.
 */
class DSHttpCommonInterceptor(private val mHeaderParamsMap: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((key, value) in mHeaderParamsMap) {
            // header replaces any earlier value with that name.
            builder.header(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
