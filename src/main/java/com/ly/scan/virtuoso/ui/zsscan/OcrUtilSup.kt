/*
 * Gets the access token that XTRecognizeService later reads from storage, and reports it to either
 * or both of the optional listeners.
 */
package com.ly.scan.virtuoso.ui.zsscan

import android.content.Context
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.util.AuthService
import com.ly.scan.virtuoso.util.DSMmkvUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 识别前取 access_token: 有未过期的就用存下的, 否则经 AuthService 申请. 结果在主线程回调.
 */
object OcrUtilSup {

    interface InitListener {
        fun onResult(success: Boolean?)
    }

    interface TokenListener {
        /** token is null when none could be had. */
        fun onResult(token: String?)
    }

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun initOcr(context: Context, onInitListener: InitListener? = null, tokenListener: TokenListener? = null) {
        MainScope().launch {
            // If hasGotToken is true but the key holds nothing, token is null and both listeners
            // hear failure.
            val token = if (DSAppConfig.hasGotToken()) {
                DSMmkvUtil.getString("access_token")
            } else {
                // getAuth blocks on its request, so it runs on the IO pool while the launch itself
                // stays on the main thread.
                withContext(Dispatchers.IO) { AuthService.getAuth() }
            }
            // The init listener hears first, with true for any non-null token; the token listener
            // then gets the token itself.
            onInitListener?.onResult(token != null)
            tokenListener?.onResult(token)
        }
    }
}
