/*
 * Shows history entries as rows of a year with the 年 suffix and a title.
 */
package com.ly.scan.virtuoso.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.TodayHistory

class DSTodayHistoryAdapter :
    BaseQuickAdapter<TodayHistory, BaseViewHolder>(R.layout.hc_item_today_history) {
    override fun convert(holder: BaseViewHolder, item: TodayHistory) {
        // The year is appended as text, e.g. a year of 1949 shows 1949年.
        holder.setText(R.id.tv_today_history_year, item.year.toString() + "年")
        holder.setText(R.id.tv_today_history_title, item.title)
    }
}
