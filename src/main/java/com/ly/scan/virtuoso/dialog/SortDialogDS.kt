package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ly.scan.virtuoso.R

/**
 * Bottom sheet with the six ways to sort documents. The chosen option's view id goes to the
 * listener; the option stays checked for the next time the dialog shows.
 */
class SortDialogDS(val mContext: Context) : BaseDialogFragment() {

    private var listener: OnSelectSaveListener? = null
    private var rgSort: RadioGroup? = null

    interface OnSelectSaveListener {
        fun save(id: Int)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.listener = listener
    }

    /**
     * With isDefault (the list was reloaded in its default order) the first option is checked again.
     */
    fun setDefalut(isDefault: Boolean) {
        if (isDefault) rgSort?.check(R.id.rb_creat_new)
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        rgSort = view.findViewById(R.id.rg_sort)
        for (id in intArrayOf(
            R.id.rb_creat_new, R.id.rb_creat_old, R.id.rb_update_new,
            R.id.rb_update_old, R.id.rb_name_az, R.id.rb_name_za
        )) {
            view.findViewById<RadioButton>(id).setOnClickListener {
                listener?.save(id)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    override fun getLayoutId(): Int = R.layout.dd_dialog_sort

    override fun dismissDialog() {
        rgSort = null
    }
}
