/*
 * Finishes a non-edit save: on the "save_insert" status it closes the progress dialog, sets the
 * isrefresh flag and ends the activity.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import com.ly.scan.virtuoso.util.DSMmkvUtil

class SaveInsertObserver(private val listener: IdentifyTextSelectListener) : Observer<String> {
    override fun onChanged(t: String?) {
        if (t.equals("save_insert")) {
            listener.activity.dialog?.dismiss()
            DSMmkvUtil.set("isrefresh", true)
            val data = Intent()
            // currentType 1 returns an empty intent with result 999. Type 4 also returns photos,
            // preferring marketPhotos. Any other type finishes without setting a result.
            if (listener.currentType == 1) {
                listener.activity.setResult(999, data)
            } else if (listener.currentType == 4) {
                if (listener.activity.marketPhotos != null) {
                    data.putExtra("photos", listener.activity.marketPhotos)
                } else {
                    data.putExtra("photos", listener.activity.photos)
                }
                listener.activity.setResult(999, data)
            }
            listener.activity.finish()
        }
    }

}
