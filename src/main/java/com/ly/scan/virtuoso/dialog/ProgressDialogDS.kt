package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.ly.scan.virtuoso.R

/**
 * A waiting dialog. Type 0 counts pages (updateProgress), 1 only waits, 2 waits for an image to be
 * repaired.
 */
class ProgressDialogDS(val mContext: Context, val type: Int = 0) : BaseDialogFragment() {

    private var tvProgress: TextView? = null

    fun showDialog(fm: FragmentManager) {
        if (!isAdded) show(fm, "ProgressDialogDS")
    }

    fun updateProgress(progress: Int, total: Int) {
        tvProgress?.text = "正在处理 $progress/$total"
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        tvProgress = view.findViewById(R.id.tv_progress)
        tvProgress?.text = when (type) {
            1 -> "加载中…"
            2 -> "图片修复中…"
            else -> "正在处理…"
        }
    }

    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.dialog_progress_ds

    override fun getGravity(): Int = Gravity.CENTER

    override fun setWidthScale(): Float = 0.5f

    override fun dismissDialog() {
        tvProgress = null
    }
}
