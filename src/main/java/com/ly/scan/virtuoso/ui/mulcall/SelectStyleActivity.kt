/*
 * Shows the call-screen style pictures in a two-column grid, one StyleItem per picture, and
 * returns the tapped style as a number. That number is the 1-based index into styles, so the order
 * of this list fixes which picture each stored style means.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil

/**
 * Picks the call-screen style. Extra "style": the current one (from 1); a tap answers result
 * code 103 with "selectStyle".
 */
class SelectStyleActivity : DSBaseActivity() {

    companion object {
        /** The picture of style n is styles[n - 1]; IncomingCallActivity shows it. */
        val styles = listOf(
            R.mipmap.iv_call_style_1,
            R.mipmap.iv_call_style_2,
            R.mipmap.iv_call_style_3,
            R.mipmap.iv_call_style_4
        )
    }

    private val adapter = DSStyleItemAdapter()

    override fun setLayoutId() = R.layout.activity_select_style

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "来电样式"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_style)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // Without the extra, style 1 is marked; a number outside 1..4 marks no item.
        val style = intent.getIntExtra("style", 1)
        // Item i is checked when i + 1 equals the style, so with style 3 only the third picture is
        // marked.
        adapter.setNewInstance(styles.mapIndexed { i, res -> StyleItem(res, i + 1 == style) }.toMutableList())
        // Position 0 answers style 1, and position 3 answers style 4.
        adapter.setOnItemClickListener { _, _, position ->
            setResult(103, Intent().putExtra("selectStyle", position + 1))
            finish()
        }
    }
}
