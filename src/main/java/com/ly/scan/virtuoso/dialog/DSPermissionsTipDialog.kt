/*
 * Shows a permission hint whose title and body depend on the constructor's code, and reports the
 * confirming button through OnSelectQuitListener. The init block stores the context and code.
 * init() then fills in the texts and wires both buttons, and either button closes the dialog.
 */
package com.ly.scan.virtuoso.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.ly.scan.virtuoso.R

class DSPermissionsTipDialog(context: Context, code: Int) : BaseDialogDS(context) {
    /**
     * Starts at 1, but the init block overwrites it with the constructor argument.
     */
    var code: Int = 1
    var tcontext: Context? = null

    override val contentViewId: Int
        get() = R.layout.dialog_permission_tip_wm

    interface OnSelectQuitListener {
        fun sure()
    }

    var listener: OnSelectQuitListener? = null

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    init {
        tcontext = context
        this.code = code
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // Code 1 selects the camera text and code 2 the storage text; any other value leaves
        // whatever text the layout itself provides. Both bodies insert the app_name string read
        // through tcontext.
        if (code == 1) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(
                R.string.app_name
            ) + "】>【权限】>【相机】中启用照相机"
        } else if (code == 2) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text = "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(
                R.string.app_name
            ) + "】>【权限】>【存储】中启用照片存储权限"
        }
        // bt_cancle is the button that calls sure() before dismissing; bt_quit only dismisses.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            if (listener != null) {
                listener!!.sure()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
