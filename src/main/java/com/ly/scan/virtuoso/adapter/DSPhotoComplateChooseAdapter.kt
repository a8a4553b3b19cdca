/*
 * Shows album photos, each with a check icon drawn from the bean's isChoose flag. Both select
 * methods change the data before notifying, so convert redraws the icons from it.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean

class DSPhotoComplateChooseAdapter(var mcontext: Context) :
    BaseQuickAdapter<DSPhotoAlbumBean, BaseViewHolder>(R.layout.dd_item_complate_chosse_photo) {
    init {
        addChildClickViewIds(R.id.iv_choose_state)
    }

    /**
     * Select-all applies to every item, with no rows skipped, and then redraws the whole list.
     */
    fun updateAllItems(isCheaked: Boolean) {
        val size = data.size
        for (i in 0 until size) {
            data[i].isChoose = isCheaked
        }
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index into data; only that row is toggled and redrawn.
     */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: DSPhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        // Both icons are set explicitly because holders are recycled between photos.
        if (item.isChoose) {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_yes)
        } else {
            holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_no)
        }
    }
}
