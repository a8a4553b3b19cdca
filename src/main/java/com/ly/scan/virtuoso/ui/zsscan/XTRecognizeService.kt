/*
 * Both public calls feed recognize. It reads the image file, Base64-encodes it and runs the given
 * request on a new Retrofit client for BD_URL, using the token read from storage at that moment.
 * All requests wait on one Mutex, so only one is in flight at a time, and each listener is called
 * on the main thread.
 */
package com.ly.scan.virtuoso.ui.zsscan

import android.content.Context
import android.util.Base64
import com.ly.scan.virtuoso.api.BD_URL
import com.ly.scan.virtuoso.api.DSApiService
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.util.DSMmkvUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File

/**
 * 百度文字识别: 把图片 (Base64) 和存下的 access_token 发出去, 在主线程回调返回的 JSON, 失败时为 null.
 * 先用 OcrUtilSup.initOcr 取到 token.
 */
object XTRecognizeService {

    interface ServiceListener {
        fun onResult(result: String?)
    }

    /**
     * 通用文字识别, 结果按 SupScanBean 解析.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun recGeneralBasic(context: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener) { token, image -> generalBasic(token, mapOf("image" to image)) }

    /**
     * 文档版面分析, 结果按 DocAnalysisBean 解析.
     */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun recExampleDoc(context: Context, filePath: String, listener: ServiceListener) =
        recognize(filePath, listener) { token, image ->
            docAnalysis(token, mapOf("image" to image, "language_type" to "CHN_ENG", "result_type" to "big"))
        }

    /** 一次一个请求, 按调用顺序 (先到先得), 结果也就按调用顺序回调: 调用方按页码收集. */
    private val requests = Mutex()

    /**
     * call is an extension on DSApiService, so the lambdas above call its methods directly with
     * the token and image passed in.
     */
    private fun recognize(
        filePath: String,
        listener: ServiceListener,
        call: suspend DSApiService.(token: String, image: String) -> ResponseBody
    ) {
        MainScope().launch {
            // The lock is held through the file read and the request, and it is released before
            // the listener runs, so a slow callback does not hold up the next request.
            val result = requests.withLock { withContext(Dispatchers.IO) {
                try {
                    val image = Base64.encodeToString(File(filePath).readBytes(), Base64.NO_WRAP)
                    // With no stored token, an empty string is sent.
                    SupRetrofitClientDS(BD_URL).service.call(DSMmkvUtil.getString("access_token") ?: "", image).string()
                } catch (e: Exception) {
                    null
                }
            } }
            listener.onResult(result)
        }
    }
}
