/*
 * Builds a new OkHttpClient and Retrofit instance on every getService call, and subclasses add
 * settings through handleBuilder. Interceptors run in the order added: optional host rewrite,
 * common headers, BASIC logging, then body buffering. Each one sees the request before, and the
 * response after, the ones added later. The header map is computed once per client build, so its
 * values, reqtime included, stay fixed for every request made through that client.
 */
package com.ly.scan.virtuoso.api

import android.annotation.SuppressLint

import com.ly.scan.virtuoso.util.DSAppUtils
import com.ly.scan.virtuoso.util.DSDeviceUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * API 通用配置类.
 */
abstract class DSBaseRetrofitClient {

    companion object {
        const val TIME_OUT = 5
    }

    /**
     * 读取响应体后重新生成 body, 返回新的响应
     */
    @SuppressLint("BinaryOperationInTimber")
    private val mLoggingInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())

            /*
             * 返回的消息是二进制源类型. body类型可以在内存中, 也可以在磁盘中, 也可以在网络获取中(流对象).
             * 如果想读取其中的数据, 调用BufferedSource或InputStream.
             * 但读取buffer后,需要生成新的body,给response
             * 这样,原本的body被读取过一次, 若继续读取会抛IOException.
             */
            val responseBody = response.body
            val contentType = responseBody?.contentType()
            // string() consumes and closes the original body, so contentType is read first and the
            // text is rewrapped; a null body yields a response with no body.
            val content = response.body?.string()

            return response.newBuilder().body(content?.toResponseBody(contentType)).build()
        }
    }

    /**
     * toHttpUrl throws if the property is not a valid http or https URL, so a malformed value
     * fails when the client is built.
     */
    private fun getClient(): OkHttpClient {
        //构建OkHttpClient时,将OkHttpClient.Builder() 需要设置很多参数的设置
        val builder = OkHttpClient.Builder()
        // 设了替身服务时, 绝对地址的 scheme/host/port 也换成它的
        standInHost()?.toHttpUrl()?.let { host ->
            builder.addInterceptor(Interceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
                // Path and query are kept, so an https request on port 443 becomes a plain http
                // request on the property's port with the same path.
                chain.proceed(chain.request().newBuilder().url(url).build())
            })
        }
        //打印请求结果
        val loggingInterceptor = HttpLoggingInterceptor()
        //Level有NONE、HEADERS、BASIC、BODY等
        // Level 四种级别：
        // none(不拦截),
        // BASIC(请求/响应行),
        // HEADERS(请求/响应行 + 头),
        // BODY(请求/响应行 + 头 + 体)
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        //添加请求参数头部
        builder.addInterceptor(DSHttpCommonInterceptor(getCommonHeadParams()))
        //设置log级别
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(mLoggingInterceptor)

        builder.connectTimeout(DSBaseRetrofitClient.TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(DSBaseRetrofitClient.TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Runs after the defaults, so a subclass can replace the timeouts, and any interceptors it
        // adds run after the ones above.
        handleBuilder(builder)
        return builder.build()
    }

    /**
     * 设置公共参数
     *
     * @return headParams
     */
    open fun getCommonHeadParams(): Map<String, Any> {
        val headerParamsMap = HashMap<String, Any>()

        val Brand = DSDeviceUtils.getManufacturer().lowercase(Locale.getDefault())

        val timestamp = System.currentTimeMillis()
        // Version name "1.2.3" becomes 123; any non-digit left after removing the dots makes toInt
        // throw NumberFormatException.
        val version = DSAppUtils.getAppVersionName().replace(".", "").toInt()
        headerParamsMap["brand"] = Brand
        headerParamsMap["reqtime"] = timestamp // 请求时间
        headerParamsMap["reqAppSource"] = "dssmy"
        headerParamsMap["appver"] = version // 手机应用版本
        headerParamsMap["reqimei"] = ""

        headerParamsMap["channel"] = DSMmkvUtil.getString("dst_chl") ?: ""
        return headerParamsMap
    }

    /**
     * 创建指定 host 的接口服务
     */
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val builder = Retrofit.Builder()
        builder.client(getClient())
        builder.addConverterFactory(GsonConverterFactory.create())
        // getHost ends every host with a slash, which Retrofit requires of a base URL.
        builder.baseUrl(getHost(hostType))
        return builder.build().create(serviceClass)
    }

    /**
     * 如若各家颗粒度的需求不同, 使用这个方法
     */
    abstract fun handleBuilder(builder: OkHttpClient.Builder)
}
