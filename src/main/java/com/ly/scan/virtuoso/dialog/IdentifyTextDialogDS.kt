package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.WordsResultBean

/**
 * Shows the words recognised on each page. Actions: 0 back, 1 save, 3 page back, 4 page forward.
 */
class IdentifyTextDialogDS(val mContext: Context, var list: MutableList<WordsResultBean>) : BaseDialogFragment() {

    interface OnSelectActionListener {
        fun sure(type: Int)
    }

    var onSelectButtonListener: OnSelectActionListener? = null

    private var index = 0
    private var tvWords: TextView? = null
    private var tvPage: TextView? = null

    fun showDialog(fm: FragmentManager) {
        if (!isAdded) show(fm, "IdentifyTextDialogDS")
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        index = 0
        tvWords = view.findViewById(R.id.tv_words)
        tvPage = view.findViewById(R.id.tv_page)
        showPage()
        view.findViewById<View>(R.id.tv_back).setOnClickListener { onSelectButtonListener?.sure(0) }
        view.findViewById<View>(R.id.tv_save).setOnClickListener { onSelectButtonListener?.sure(1) }
        view.findViewById<View>(R.id.iv_last).setOnClickListener {
            if (index > 0) {
                index--
                showPage()
                onSelectButtonListener?.sure(3)
            }
        }
        view.findViewById<View>(R.id.iv_next).setOnClickListener {
            if (index < list.size - 1) {
                index++
                showPage()
                onSelectButtonListener?.sure(4)
            }
        }
    }

    private fun showPage() {
        tvWords?.text = list.getOrNull(index)?.words
        tvPage?.text = "${index + 1}/${list.size}"
    }

    override fun getLayoutId(): Int = R.layout.dialog_identify_text_ds

    override fun dismissDialog() {
        tvWords = null
        tvPage = null
    }
}
