/*
 * Handles the export click on the photo preview. When activity.photos is set, it opens a
 * TextDCDialogDS built from the current time in milliseconds and the photos' qrtext. A non-empty
 * path reported by the dialog's sure callback shows a success toast and opens that file with
 * XTShareFileScan.openPdfByApp. With photos null, the click does nothing.
 */
package com.ly.scan.virtuoso.ui.camera

import android.widget.Toast
import com.ly.scan.virtuoso.dialog.TextDCDialogDS
import com.ly.scan.virtuoso.ui.zsscan.XTShareFileScan
import com.ly.scan.virtuoso.util.DSRxUtils
import java.io.File

/**
 * 导出
 */
class ExportListener(private val activity: DSPhotoPreviewActivity) :
    DSRxUtils.OnEvent {
    override fun onEventClick() {
        val photos = activity.photos
        if (photos != null) {
            val textDialog = TextDCDialogDS(
                activity,
                System.currentTimeMillis(),
                photos.qrtext
            )
            textDialog.setOnSelectButtonListener(object :
                TextDCDialogDS.OnSelectButtonListener {
                override fun sure(path: String) {
                    if (path.isNullOrEmpty().not()) {
                        Toast.makeText(
                            activity.application,
                            "导出成功!",
                            Toast.LENGTH_SHORT
                        ).show()
                        XTShareFileScan.openPdfByApp(activity, File(path))
                    }
                }
            })
            textDialog.show()
        }
    }
}
