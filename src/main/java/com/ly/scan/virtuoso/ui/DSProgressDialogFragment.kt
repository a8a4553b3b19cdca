package com.ly.scan.virtuoso.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ly.scan.virtuoso.R

/**
 * A waiting dialog with one line of text.
 */
class DSProgressDialogFragment : DialogFragment() {

    private var messageId = 0

    companion object {
        fun newInstance() = DSProgressDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_progress_ds, container, false)
        if (messageId != 0) view.findViewById<TextView>(R.id.tv_progress).setText(messageId)
        return view
    }

    fun show(fragmentManager: FragmentManager, @StringRes loadingTextId: Int, cancelable: Boolean) {
        messageId = loadingTextId
        isCancelable = cancelable
        show(fragmentManager, "DSProgressDialogFragment")
    }
}
