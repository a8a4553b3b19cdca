/*
 * When a retake is confirmed, it stores the pager's current position in aginIndex, but only if
 * photos exist. It then opens DSCameraNewActivity for one retake, passing contentType and
 * cardType, with the result returned under request code 600.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS

class RetakeConfirmListener(private val listener: RetakeEventListener) : CommonTipDialogDS.OnClickListen{
    override fun onClickConfrim() {
        if (listener.activity.photos != null) {
            listener.activity.aginIndex = listener.activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
        }
        val intent = Intent(listener.activity, DSCameraNewActivity::class.java)
        intent.putExtra("contentType", listener.activity.contentType).putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1).putExtra("cardType", listener.activity.cardType)
        listener.activity.startActivityForResult(intent, 600)
    }
}
