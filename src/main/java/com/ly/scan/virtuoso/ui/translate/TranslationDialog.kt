/*
 * Builds two radio groups from languages when the view is created: the source group holds every
 * entry and the target group all but the first. The current pick is kept in from and to, which
 * taps update at once. Confirm passes both codes and their shown names to the listener. Because
 * these fields live on the dialog object, showing the same instance again rebuilds the groups with
 * that pick checked, even one tapped before Cancel.
 */
package com.ly.scan.virtuoso.ui.translate

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.BaseDialogFragment

/**
 * Picks the language pair of a picture translation (codes of the translation service). The pair
 * picked stays checked the next time the dialog opens.
 */
class TranslationDialog(val mContext: Context) : BaseDialogFragment() {

    /**
     * Insertion order is the button order, and "auto" must stay first because the target list
     * drops the first key.
     */
    private val languages = linkedMapOf(
        "auto" to "自动检测", "zh" to "中文", "en" to "英语", "jp" to "日语", "kor" to "韩语",
        "fra" to "法语", "de" to "德语", "ru" to "俄语", "spa" to "西班牙语"
    )
    private var from = "auto"
    private var to = "en"
    private var listener: OnSelectContentListener? = null

    interface OnSelectContentListener {
        fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String)
    }

    fun showDialog(fm: FragmentManager) {
        // isAdded is true from show until dismiss, so a second show of this instance does nothing
        // while it is open.
        if (!isAdded) show(fm, "TranslationDialog")
    }

    fun setOnSelectButtonListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // The target cannot be "auto".
        addLanguages(view.findViewById(R.id.rg_from), languages.keys.toList(), from) { from = it }
        addLanguages(view.findViewById(R.id.rg_to), languages.keys.drop(1), to) { to = it }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // from and to are only ever set to keys of languages, so both lookups find a name.
            listener?.sure(from, to, languages[from]!!, languages[to]!!)
            dismiss()
        }
    }

    private fun addLanguages(group: RadioGroup, codes: List<String>, checked: String, pick: (String) -> Unit) {
        for (code in codes) {
            val button = RadioButton(mContext)
            button.id = View.generateViewId()
            button.text = languages[code]
            button.setOnClickListener { pick(code) }
            group.addView(button)
            if (code == checked) group.check(button.id)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_translation
}
