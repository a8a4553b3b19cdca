/*
 * Binds a mixed list of folder and file records into one row layout, showing either the folder
 * section or the file section for each record. Folder rows show a title and an item count parsed
 * from the record's JSON list. File rows show the first image, the image count, the creation time,
 * a type label and a check icon. The select methods change isChoose on the data and then notify,
 * so convert redraws the icon from that flag.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.util.DSDateUtils

class DSMineDocumentAdapter(var mcontext: Context) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.dd_item_document) {
    /**
     * Registering these ids sends taps on the more icon and the check icon to the adapter's child
     * click listener.
     */
    init {
        addChildClickViewIds(R.id.iv_fold_more)
        addChildClickViewIds(R.id.iv_choose_state)
    }

    fun updateAllItems(isCheaked: Boolean) {
        val size = data.size
        for (i in 0 until size) {
            // Folders are skipped, so select-all only marks file rows; folder rows never draw a
            // check icon anyway.
            if (!data[i].isFolder) {
                data[i].isChoose = isCheaked
            }
        }
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index into data, and only that one row is redrawn.
     */
    fun updateItems(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {

        if (item.isFolder()) {
            holder.setVisible(R.id.ly_fold, true).setGone(R.id.ly_file, true)
                .setText(R.id.tv__fold_title, item.getTitle())
            val token = object : TypeToken<List<FileDaoBean>>() {

            }.type
            val gson = Gson()
            // The count is the size of the parsed JSON array, e.g. an array of three beans shows
            // 3项; null or empty text shows 0项 without parsing.
            if (item.fileDaoBeans != null && !item.fileDaoBeans.isEmpty()) {
                val fileDaoBeans: List<FileDaoBean> = gson.fromJson(item.fileDaoBeans, token)
                holder.setText(R.id.tv_fold_number, "${fileDaoBeans.size}项")
            } else {
                holder.setText(R.id.tv_fold_number, "0项")
            }
        } else {
            // images holds a JSON array of image strings. Null or empty text binds the file row
            // with no pictures.
            holder.setGone(R.id.ly_fold, true).setVisible(R.id.ly_file, true)
            val token = object : TypeToken<List<String>>() {

            }.type
            val gson = Gson()
            val list: MutableList<String> = if (item.images.isNullOrEmpty()) ArrayList() else gson.fromJson(item.images, token)
            val imageView = holder.getView<ImageView>(R.id.iv_history_img)
            if (list.size > 0) {
                Glide.with(mcontext).load(list[0]).into(imageView)
            } else {
                // Clearing is needed because holders are recycled: without it, a file with no
                // images would keep the picture of an earlier row.
                Glide.with(mcontext).clear(imageView)
            }
            holder.setText(R.id.tv_history_name, item.getTitle())
            holder.setText(R.id.tv_image_number, "${list.size}")
            holder.setText(R.id.tv_history_time, DSDateUtils.convertMsToDate(item.getCreatTime()))
            holder.setText(R.id.tv_type, getType(item.type))
            // Both branches set the icon so that a recycled holder never keeps the previous row's
            // state.
            if (item.isChoose) {
                holder.setImageResource(R.id.iv_choose_state, R.mipmap.check_box_yes)
            } else {
                holder.setImageResource(R.id.iv_choose_state, R.mipmap.ic_check_no)
            }
        }
    }

    /**
     * Maps type codes 1 to 5 to their labels; any other value, including 0, gets the document scan
     * label.
     */
    private fun getType(type: Int): String {
        when (type) {
            1 -> {
                return "拍图识字"
            }
            2 -> {
                return "红酒识别"
            }
            3 -> {
                return "营业执照核验"
            }
            4 -> {
                return "试卷分析"
            }
            5 -> {
                return "拉伸图像恢复"
            }
            else -> {
                return "文档扫描"
            }
        }
    }
}
