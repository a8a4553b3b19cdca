/*
 * An informational camera-use dialog at 80% width with no enter or exit animation, closed by
 * either of two views.
 */
package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import com.ly.scan.virtuoso.R

class DSTakeCameraUseDialog(context: Context) : BaseDialogDS(context) {
    var tcontext: Context? = null

    override val contentViewId: Int
        get() = R.layout.dialog_take_camera_use_wm

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    init {
        tcontext = context
    }

    /**
     * Both bt_konw and iv_close only call dismiss(). There is no listener, so the caller cannot
     * tell which view closed the dialog.
     */
    override fun init() {
        findViewById<Button>(R.id.bt_konw).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
