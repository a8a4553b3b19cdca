package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean

/**
 * Bottom sheet for one folder: its name and item count, then rename (0) or delete (2). The dialog
 * stays up until the caller's follow-up step dismisses it.
 */
class MoreFoldDialogDS(val mContext: Context, private var title: String?, private var fileDaoBeans: String?) :
    BaseDialogFragment() {

    private var listener: OnSelectSaveListener? = null
    private var tvTitle: TextView? = null
    private var tvNumber: TextView? = null

    interface OnSelectSaveListener {
        fun save(id: Int)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.listener = listener
    }

    fun setContent(title: String?, fileDaoBeans: String?) {
        this.title = title
        this.fileDaoBeans = fileDaoBeans
        fill()
    }

    private fun fill() {
        tvTitle?.text = title
        val count = if (fileDaoBeans.isNullOrEmpty()) 0
        else Gson().fromJson<List<FileDaoBean>>(fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type).size
        tvNumber?.text = "${count}项"
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tv_title)
        tvNumber = view.findViewById(R.id.tv_number)
        fill()
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener { listener?.save(0) }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener { listener?.save(2) }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_more_fold

    override fun dismissDialog() {
        tvTitle = null
        tvNumber = null
    }
}
