/*
 * Tip-dialog confirm handler that remembers the current pager page and reopens the scan camera in
 * retake mode, passing the preview's kind and card kind.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS

/**
 * Confirm handler that reopens the camera for a retake.
 */
class RetakeCameraConfirmListener(val outer: RetakeEventListener) :
    CommonTipDialogDS.OnClickListen {

    override fun onClickConfrim() {
        if (outer.activity.photos != null) {
            // Records which pager page was showing when the retake was confirmed.
            outer.activity.aginIndex =
                outer.activity.findViewById<ViewPager2>(R.id.imgs_viewpager).getCurrentItem()
        }
        // isagin 1 makes the camera answer with result 601 and the new page instead of opening
        // another preview.
        val intent = Intent(outer.activity, DSCameraNewActivity::class.java).putExtra(
            "contentType", outer.activity.contentType
        ).putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", outer.activity.cardType)
        // Request code 600 marks this result as coming from a retake.
        outer.activity.startActivityForResult(intent, 600)
    }
}
