/*
 * Shows a static "about us" screen. It has a back arrow that closes the activity, a top bar padded
 * for the status bar with a fixed title, and the app's version name prefixed with "V".
 */
package com.ly.scan.virtuoso.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSAppUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil

class DSAboutUsActivity : DSBaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        DSStatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_top))
        // darkMode is called with false for this screen's status bar.
        DSStatusBarUtil.darkMode(this,false)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<TextView>(R.id.tv_version).text = "V"+DSAppUtils.getAppVersionName()
    }

    /**
     * This layout supplies iv_back, rl_top, tv_title and tv_version, which the other methods look
     * up.
     */
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_about_us_sup
    }
}
