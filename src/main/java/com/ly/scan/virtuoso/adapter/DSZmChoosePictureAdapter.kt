/*
 * Shows album photos in a grid, each with a check icon drawn from the bean's isChoose flag.
 * updateAllItems and updateItems give multi-select, while updateSingleItems gives single-select.
 * Each method changes the data before notifying, and convert then draws the icons from it.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean

class DSZmChoosePictureAdapter(var mcontext: Context) :
    BaseQuickAdapter<DSPhotoAlbumBean, BaseViewHolder>(R.layout.dd_item_photo_album) {
    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    /**
     * Sets every photo to the same state and redraws the whole list.
     */
    fun updateAllItems(isCheaked: Boolean) {
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = isCheaked
        }
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index into data; this toggles only that row and leaves the others
     * as they are.
     */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /**
     * Clears every flag, then toggles the tapped one, which is now false, so it always ends
     * chosen: with photo 1 chosen, tapping photo 2 leaves only 2 chosen, and tapping 1 again keeps
     * 1 chosen.
     */
    fun updateSingleItems(position: Int) {
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = false
        }
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DSPhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        if (item.isChoose) {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_yes)
        } else {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_no)
        }
    }
}
