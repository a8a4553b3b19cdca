/*
 * Shows a list of image strings as preview rows, each loaded by Glide into the row's ImageView.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R

class DSPhotoPreviewAdapter(var mcontext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.dd_item_photo_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.iv_history_img)
        Glide.with(mcontext).load(item).into(imageView)
    }
}
