/*
 * Shows a list of image strings, one picture per row, each loaded by Glide into the row's
 * ImageView.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R

class DSPhotoComplateAdapter(var mcontext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.dd_item_complate_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.iv_history_img)
        // The string is handed to Glide as is, so it may be any source Glide accepts, such as a
        // path or URL.
        Glide.with(mcontext).load(item).into(imageView)
    }
}
