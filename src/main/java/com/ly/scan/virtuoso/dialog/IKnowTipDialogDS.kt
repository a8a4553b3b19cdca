package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.TextView
import com.ly.scan.virtuoso.R

/**
 * Says that nothing was recognised; "我知道了" confirms.
 */
class IKnowTipDialogDS(context: Context) : BaseDialogDS(context) {

    private var onClickListen: OnClickListen? = null

    override val contentViewId: Int
        get() = R.layout.dialog_iknow_tip_ds

    interface OnClickListen {
        fun onClickConfrim()
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun init() {
        setCancelable(false)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onClickListen?.onClickConfrim()
            dismiss()
        }
    }
}
