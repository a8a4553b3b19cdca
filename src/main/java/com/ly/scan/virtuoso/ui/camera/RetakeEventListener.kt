/*
 * Same confirmation flow as RetakeClickListener, but triggered through the DSRxUtils.OnEvent
 * callback. It passes itself to RetakeConfirmListener, which uses it only to reach the activity.
 */
package com.ly.scan.virtuoso.ui.camera

import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.util.DSRxUtils

class RetakeEventListener(val activity: DSPhotoPreviewActivity) : DSRxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = CommonTipDialogDS(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        activity.commonTipDialog!!.setConfirmListen(RetakeConfirmListener(this))
        activity.commonTipDialog!!.show()
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
    }
}
