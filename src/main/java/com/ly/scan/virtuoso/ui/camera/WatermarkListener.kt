/*
 * Opens the watermark text dialog on click, creating it once and keeping it on the activity for
 * reuse. Each click attaches a fresh WatermarkConfirmListener before showing it, so the confirmed
 * text goes to that listener.
 */
package com.ly.scan.virtuoso.ui.camera

import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.util.DSRxUtils

/**
 * 水印
 */
class WatermarkListener(private val activity: DSPhotoPreviewActivity) :
    DSRxUtils.OnEvent {
    override fun onEventClick() {
        if (activity.editContentDialog == null) {
            activity.editContentDialog = EditContentDialogDS(
                activity,
                "添加水印",
                "请输入30字以下水印内容"
            )
        }
        val confirmListener = WatermarkConfirmListener(activity)
        activity.editContentDialog!!.setConfirmListen(confirmListener)
        activity.editContentDialog!!.show()
    }
}
