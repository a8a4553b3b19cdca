/*
 * Lists the fixed delays in seconds, one per row, marks the one equal to the incoming time and
 * returns the delay of the tapped row.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil

/**
 * Picks the delay of the fake call. Extra "time": the current one (seconds); a tap answers
 * result code 102 with "selectTime".
 */
class StartTimeActivity : DSBaseActivity() {

    /**
     * These are the only delays offered, in seconds, in the order shown.
     */
    private val times = listOf(5, 10, 15, 30, 60, 120, 300)
    private val adapter = DSTimeItemAdapter()

    override fun setLayoutId() = R.layout.activity_start_time

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "来电时间"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_time)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // Without the extra, 5 is marked; a value not in times, such as 20, marks no row.
        val time = intent.getIntExtra("time", 5)
        adapter.setNewInstance(times.map { TimeItem(it, it == time) }.toMutableList())
        // The answer is the row's seconds, not its position, so tapping the fourth row returns 30.
        adapter.setOnItemClickListener { _, _, position ->
            setResult(102, Intent().putExtra("selectTime", adapter.data[position].time))
            finish()
        }
    }
}
