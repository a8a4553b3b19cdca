/*
 * Shows a confirmation for cancelling an account, with wording set by step. Step 1 shows the
 * confirm wording, and any other step shows the cancellation notice. The confirm button calls
 * onClickAgree and then dismisses, while cancel only dismisses. Set the listener with
 * setSurekListen before the dialog can be tapped.
 */
package com.ly.scan.virtuoso.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ext.click

@SuppressLint("ResourceType")
class DeleteDialogDS(mContext: Context, step: Int) : BaseDialogDS(mContext) {
    var onClickListen: OnClickListen? = null
    /**
     * Only 1 is checked, so 0, 2 or a negative step all take the notice branch.
     */
    private val step = step

    override fun init() {
        if(step == 1){
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml reads the font tag, so only the wrapped phrase is drawn in red.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        }else{
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        findViewById<TextView>(R.id.tv_sure).click {
           // With no listener set, tapping confirm just closes the dialog.
           onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickAgree()
    }

    override val contentViewId: Int
        get() = R.layout.dd__dialog_delete

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
