package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.TextView
import com.ly.scan.virtuoso.R

/**
 * Tells that a permission was refused; sure() lets the caller open the app's settings.
 */
class XTPermissionsTipDialog(context: Context) : BaseDialogDS(context) {

    private var listener: OnSelectQuitListener? = null

    override val contentViewId: Int
        get() = R.layout.dialog_permission_tip_wm

    interface OnSelectQuitListener {
        fun sure()
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    override fun init() {
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.sure()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener { dismiss() }
    }
}
