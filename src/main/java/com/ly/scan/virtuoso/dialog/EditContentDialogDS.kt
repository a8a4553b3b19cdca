/*
 * Asks for one line of text. Confirm passes the trimmed text to the listener and then closes the
 * dialog. Values sit in fields, so setContent can come before or after creation, and fill copies
 * them into the views.
 */
package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.ly.scan.virtuoso.R

/**
 * Asks for one line of text: a title, a hint and the text to start from.
 */
class EditContentDialogDS(
    context: Context,
    private var title: String?,
    private var hint: String?,
    private var content: String? = null
) : BaseDialogDS(context) {

    private var onClickListen: OnClickListen? = null

    override val contentViewId: Int
        get() = R.layout.dialog_edit_content_ds

    interface OnClickListen {
        fun onClickConfrim(content: String)
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    fun setContent(title: String?, hint: String?, content: String?) {
        this.title = title
        this.hint = hint
        this.content = content
        // tv_title exists only once onCreate has set the layout, so earlier calls just keep the
        // values for init.
        if (findViewById<TextView>(R.id.tv_title) != null) fill()
    }

    override fun init() {
        fill()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Trimmed, so "  abc " arrives as "abc"; empty text still reaches the listener.
            onClickListen?.onClickConfrim(findViewById<EditText>(R.id.et_content).text.toString().trim())
            dismiss()
        }
    }

    private fun fill() {
        findViewById<TextView>(R.id.tv_title).text = title
        val editText = findViewById<EditText>(R.id.et_content)
        editText.hint = hint
        editText.setText(content)
        // Puts the cursor after the starting text.
        editText.setSelection(editText.text.length)
    }
}
