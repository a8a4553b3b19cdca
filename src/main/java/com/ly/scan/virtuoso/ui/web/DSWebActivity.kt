/*
 * Shows the intent's title at once, then asks the server on the main thread for the agreement
 * config list. It takes the address of the first entry whose agreementType equals the key and
 * loads it in the WebView. A failed request, an empty list, no match or an empty address all end
 * in the same toast over a blank page.
 */
package com.ly.scan.virtuoso.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.NEW_URL
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An agreement page in a WebView: the address for the intent's `key` comes from the server's
 * agreement config list.
 */
class DSWebActivity : DSBaseActivity() {

    override fun setLayoutId(): Int = R.layout.dd_activity_web

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        // With a WebViewClient set, link taps load inside this WebView instead of being handed to
        // a browser.
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    }

    override fun initData() {
        val key = intent.getStringExtra("key")
        CoroutineScope(Dispatchers.Main).launch {
            val url = try {
                SupRetrofitClientDS(NEW_URL).service.getAgreementConfig().apiData()
                    ?.firstOrNull { it.agreementType == key }?.agreementUrl
            } catch (e: Exception) {
                // Any exception from the request or from reading its answer is treated like a
                // missing address.
                null
            }
            if (url.isNullOrEmpty()) {
                DSToastUtils.showShort("页面加载失败，请检查网络")
            } else {
                findViewById<WebView>(R.id.web_view).loadUrl(url)
            }
        }
    }
}
