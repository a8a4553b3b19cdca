/*
 * Shows album photos with their name, format and the file's last-modified time. The time is read
 * from the file at item.path each time a row is bound.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean
import com.ly.scan.virtuoso.util.DSDateUtils
import java.io.File

class DSPhotoFormatAdapter(var mcontext: Context) :
    BaseQuickAdapter<DSPhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_format) {

    override fun convert(holder: BaseViewHolder, item: DSPhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_picture_format,item.format)
        // A new File is built from the path on every bind, so the time shown follows the file on
        // disk rather than a value stored in the bean.
        holder.setText(R.id.tv_history_time,DSDateUtils.getFileLastModifiedTime(File(item.path)))
    }
}
