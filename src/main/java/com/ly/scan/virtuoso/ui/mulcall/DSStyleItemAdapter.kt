/*
 * Binds each StyleItem to an item_style row: its image resource goes into iv_style, and the iv_bg
 * background is shown only for checked items, marking the current choice.
 */
package com.ly.scan.virtuoso.ui.mulcall

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R

class DSStyleItemAdapter : BaseQuickAdapter<StyleItem, BaseViewHolder>(R.layout.item_style){
    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.setImageResource(R.id.iv_style,item.resource)
        if (item.isCheck){
            holder.setVisible(R.id.iv_bg,true)
        }else{
            holder.setVisible(R.id.iv_bg,false)
        }
    }
}
