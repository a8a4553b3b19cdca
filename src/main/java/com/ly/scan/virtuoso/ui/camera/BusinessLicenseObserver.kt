/*
 * Handles a recognition response. When words_result is present, it opens DSPhotoResultActivity
 * with those words for a result under request code 777. Otherwise it shows the activity's shared
 * tip dialog, whose confirm button closes the activity. The progress dialog is dismissed in both
 * cases.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.dialog.IKnowTipDialogDS

class BusinessLicenseObserver(val activity: DSPhotoPreviewActivity) :
    Observer<BusinessLicenseResponse> {
    override fun onChanged(result: BusinessLicenseResponse?) {
        if (result?.words_result != null) {
            val intent = Intent(activity, DSPhotoResultActivity::class.java)
            intent.putExtra("typeResult", 1)
                .putExtra(
                    "businessLicenseResult",
                    result.words_result
                )
            activity.startActivityForResult(intent, 777)
        } else {
            // The tip dialog is created once and kept on the activity, so later empty results
            // reuse it, while the confirm listener is set again on every call.
            if (activity.iKnowTipDialogXT == null) {
                activity.iKnowTipDialogXT = IKnowTipDialogDS(activity)
            }
            activity.iKnowTipDialogXT!!.setConfirmListen(KnowTipConfirmListener(this))
            activity.iKnowTipDialogXT!!.show()
        }
        activity.dialog?.dismiss()
    }
}
