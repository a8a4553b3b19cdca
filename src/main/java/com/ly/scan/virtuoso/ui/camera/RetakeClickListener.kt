/*
 * Click handler that asks the user to confirm a retake through the activity's shared
 * CommonTipDialogDS, with confirm wired to RetakeConfirmListener.
 */
package com.ly.scan.virtuoso.ui.camera

import android.view.View
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS

class RetakeClickListener(val activity: DSPhotoPreviewActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = CommonTipDialogDS(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        activity.commonTipDialog!!.setConfirmListen(RetakeConfirmListener(RetakeEventListener(activity)))
        // Title and message are set again after show, so a dialog the activity already holds
        // displays this text.
        activity.commonTipDialog!!.show()
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
    }
}
