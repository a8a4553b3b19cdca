/*
 * Binds each TimeItem to an item_time row, showing its seconds followed by "s后". It swaps the
 * iv_selected image between two mipmaps depending on the isCheck flag.
 */
package com.ly.scan.virtuoso.ui.mulcall

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R

class DSTimeItemAdapter : BaseQuickAdapter<TimeItem, BaseViewHolder>(R.layout.item_time){
    override fun convert(holder: BaseViewHolder, item: TimeItem) {
        holder.setText(R.id.tv_time,item.time.toString()+"s后")
        if (item.isCheck){
            holder.setImageResource(R.id.iv_selected,R.mipmap.iv_time_s)
        }else{
            holder.setImageResource(R.id.iv_selected,R.mipmap.iv_time_n)
        }
    }

}
