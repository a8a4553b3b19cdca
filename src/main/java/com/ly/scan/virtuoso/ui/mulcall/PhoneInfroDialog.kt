/*
 * Collects one field for the fake call. Type 1 sets the number title and hint and a phone
 * keyboard, and any other type sets the caller-name title and hint. Sure trims the text, passes it
 * to the listener if one is set, then closes. Cancel closes without calling it.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.BaseDialogDS

/**
 * Asks for the fake caller: type 0 the name, type 1 the number. Sure hands the text to the
 * listener.
 */
class PhoneInfroDialog(activity: Activity, private val type: Int) : BaseDialogDS(activity) {

    interface Linstener {
        fun onSure(phone: String?)
    }

    /**
     * Stays null until setSureListener runs, and then sure only dismisses.
     */
    private var listener: Linstener? = null

    override val contentViewId: Int
        get() = R.layout.dialog_phone_info

    /**
     * A later call replaces the earlier listener.
     */
    fun setSureListener(listener: Linstener) {
        this.listener = listener
    }

    override fun init() {
        val editText = findViewById<EditText>(R.id.et_phone_info)
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "来电号码"
            editText.hint = "请输入来电号码"
            editText.inputType = InputType.TYPE_CLASS_PHONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = "来电人"
            editText.hint = "请输入来电人"
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Leading and trailing spaces are removed, so input of only spaces arrives as an empty
            // string.
            listener?.onSure(editText.text.toString().trim())
            dismiss()
        }
    }
}
