package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup

/**
 * Exports text to a .txt file named by the user (the time by default) and hands back its path.
 */
class TextDCDialogDS(context: Context, private val time: Long, private val text: String?) : BaseDialogDS(context) {

    interface OnSelectButtonListener {
        fun sure(path: String)
    }

    private var listener: OnSelectButtonListener? = null

    override val contentViewId: Int
        get() = R.layout.dialog_text_dc_ds

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun init() {
        val name = findViewById<EditText>(R.id.et_name)
        name.setText("文本$time")
        findViewById<TextView>(R.id.tv_content).text = text
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val fileName = name.text.toString().trim().ifEmpty { "文本$time" }
            val file = XTFileUtilSup.getSaveFile(context, "$fileName.txt")
            file.writeText(text ?: "")
            listener?.sure(file.absolutePath)
            dismiss()
        }
    }
}
