/*
 * Lets the user tick any of six fixed special items, each with a set amount, and returns how many
 * are ticked and their total to the caller. initView creates the adapter and the non-scrolling
 * list, and initData then loads itemList and flips an item's isCheck on tap. initData depends on
 * that adapter; if it ran first, its ?. calls would do nothing. Leaving by the back arrow or the
 * back key both go through finishItem, so the result is always set before the screen closes.
 */
package com.ly.scan.virtuoso.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSSpecialItemAdapter
import com.ly.scan.virtuoso.bean.DSSpecialItem
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import org.jetbrains.anko.startActivity

/**
 * Select special items and return their count and total amount
 */
class DSSelectItemActivity : DSBaseActivity() {

    /**
     * Named the same as its class; it is null until initView assigns it.
     */
    var DSSpecialItemAdapter: DSSpecialItemAdapter? = null

    /**
     * Ticks live only in these objects, so every new instance starts with all items unticked; the
     * entry with amount 0 raises the count but not the sum.
     */
    private var itemList: ArrayList<DSSpecialItem> = arrayListOf(
        DSSpecialItem("子女教育", 1000, false),
        DSSpecialItem("继续教育", 400, false),
        DSSpecialItem("大病医疗", 0, false),
        DSSpecialItem("住房贷款利息", 1000, false),
        DSSpecialItem("住房租金", 1500, false),
        DSSpecialItem("赡养老人", 2000, false),
    )

    /**
     * Counts ticked items and adds their amounts, e.g. ticking the 1000 and 1500 entries returns
     * count 2 and sum 2500; with none ticked both are 0.
     */
    private fun finishItem() {
        var count = 0;
        var sum = 0
        for (item in itemList) {
            if (item.isCheck) {
                count++
                sum += item.account
            }
        }
        val returnIntent = Intent()
        returnIntent.putExtra("count", count)
        returnIntent.putExtra("sum", sum)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun setLayoutId() = R.layout.activity_select_item

    override fun initView(savedInstanceState: Bundle?) {
        // Place the top bar below the status bar
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_tax_top))
        //  Set the status bar to dark font
        DSStatusBarUtil.darkMode(this, true)
        //  Back
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finishItem()
        }
        DSRxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_item_explain),
            object : DSRxUtils.OnEvent {
                override fun onEventClick() {
                    this@DSSelectItemActivity.startActivity<DSItemExplainActivity>()
                }
            })

        // Vertical scrolling is turned off for this list itself.
        val manager = object : LinearLayoutManager(this, LinearLayout.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_special_item).layoutManager = manager
        DSSpecialItemAdapter = DSSpecialItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_special_item).adapter = DSSpecialItemAdapter
    }

    override fun initData() {
        DSSpecialItemAdapter?.setNewInstance(itemList)
        DSSpecialItemAdapter?.setOnItemClickListener { adapter, view, position ->
            itemList[position].isCheck = !itemList[position].isCheck
            DSSpecialItemAdapter?.notifyDataSetChanged()
        }
    }

    // Return the selection when going back
    override fun onBackPressed() {
        // super is not called; finishItem sets the result and calls finish itself.
        finishItem()
    }
}
