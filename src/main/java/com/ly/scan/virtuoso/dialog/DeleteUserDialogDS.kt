/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement. Confirm
 * calls onClickSure and then dismisses, and cancel only dismisses. The body text is built in init
 * by chaining fixed segments through DSSpanUtils, with the app name from resources inserted three
 * times.
 */
package com.ly.scan.virtuoso.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ext.click
import com.ly.scan.virtuoso.util.DSSpanUtils

class DeleteUserDialogDS(mContext: Context) : BaseDialogDS(mContext) {
    var onClickListen: OnClickListen? = null

    override fun init() {

        findViewById<TextView>(R.id.tv_sure).click {
            // With no listener set, the click only closes the dialog.
            onClickListen?.onClickSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
           dismiss()
        }


        // Segments are joined in call order, and create() ends the chain; the app name comes from
        // R.string.app_name, so renaming the app changes the text here.
        DSSpanUtils.with(findViewById(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对").append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name)).append("的服务。确定撤销?").create()

    }

    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }

    override val contentViewId: Int
        get() = R.layout.dd__dialog_delete_user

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
