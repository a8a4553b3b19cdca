/*
 * Shows a fixed explanation screen whose text comes entirely from the layout. The code only pads
 * rl_top through DSStatusBarUtil, turns on its dark mode, sets the title and closes on the back
 * icon.
 */
package com.ly.scan.virtuoso.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil

/**
 * Explains the six special additional deductions of the deduction picker.
 */
class DSItemExplainActivity : DSBaseActivity() {

    override fun setLayoutId() = R.layout.activity_item_explain

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "扣除说明"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Nothing is loaded here because the content is static.
     */
    override fun initData() {
    }
}
