/*
 * A quit prompt at 80% width with no animations, which reports only the confirming choice through
 * OnSelectQuitListener.
 */
package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.TextView
import com.ly.scan.virtuoso.R

class DSQuitTipDialog(context: Context) : BaseDialogDS(context) {
    var tcontext: Context? = null


    interface OnSelectQuitListener {
        fun sure()
    }
    override val contentViewId: Int
        get() = R.layout.dialog_quit_tip_wm


    var listener: OnSelectQuitListener? = null

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    init {
        tcontext = context
    }
    override fun init() {
        // Here bt_quit is the confirming button: it calls sure() when a listener is set, then
        // dismisses. This is the reverse of DSPermissionsTipDialog, where bt_cancle confirms.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            if (listener != null) {
                listener!!.sure()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }
    /**
     * Passing null removes the callback, so bt_quit then only dismisses.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }
    override fun setWidthScale(): Float {
        return 0.8f
    }
}
