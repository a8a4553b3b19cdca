/*
 * Shows a confirm dialog for deleting history, built straight on Dialog with the UpdateDialog
 * style rather than on BaseDialogDS. onCreate sets the layout, lets a back press or outside touch
 * cancel, centers the window and makes its background transparent, then wires the two buttons.
 * Only the sure button reaches the listener.
 */
package com.ly.scan.virtuoso.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ly.scan.virtuoso.R

class DeleteHistoryDialogDS(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {

    var listener: OnSelectButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__dialog_delete_history_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The window is non-null on a created Dialog, and ColorDrawable(0) is fully transparent,
        // so only the layout's own shapes show.
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(0))
        initView()
    }

    /**
     * The handler keeps no state and picks its action by view id, so a new instance per button
     * acts the same.
     */
    inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> dismiss()
                R.id.tv_sure -> {
                    // Cancel, a back press and an outside touch all close the dialog without
                    // calling sure.
                    listener?.sure()
                    dismiss()
                }
            }
        }

    }

    private fun initView() {
        // This must run after setContentView, or findViewById finds no views.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(mClickListener())
        findViewById<View>(R.id.tv_sure).setOnClickListener(mClickListener())
    }

    /**
     * 对话框按钮选择按钮的监听
     *
     */
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    interface OnSelectButtonListener {
        fun sure()
    }

}
