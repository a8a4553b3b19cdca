/*
 * Binds picture rows: Glide loads each item's url, and a map of chosen positions picks the checked
 * or unchecked box image.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSChoosePicBean

/**
 * The picker's picture grid; positions chosen are marked with a check.
 */
class DSChoosePicAdapter(
    var mcontext: Context,
    data: MutableList<DSChoosePicBean>,
    var type: Int
) : BaseMultiItemQuickAdapter<DSChoosePicBean, BaseViewHolder>(data) {

    /**
     * Keyed by adapter position. A position never set reads as not chosen, so clearing the map
     * unchecks every row.
     */
    private val chosen = mutableMapOf<Int, Boolean>()

    init {
        addItemType(1, R.layout.item_choose_pic)
        addChildClickViewIds(R.id.iv_choose_pic)
    }

    /**
     * Only records the choice. The row shows it after convert runs again for that position, for
     * example after notifyItemChanged.
     */
    fun setChooseOnePicture(position: Int, choose: Boolean) {
        chosen[position] = choose
    }

    fun deleteAllChoosePicture() {
        chosen.clear()
    }

    override fun convert(holder: BaseViewHolder, item: DSChoosePicBean) {
        Glide.with(mcontext).load(item.url).into(holder.getView<ImageView>(R.id.iv_choose_pic))
        holder.setImageResource(
            R.id.iv_choose_state,
            if (chosen[holder.layoutPosition] == true) R.mipmap.check_box_yes else R.mipmap.check_box_no
        )
    }
}
