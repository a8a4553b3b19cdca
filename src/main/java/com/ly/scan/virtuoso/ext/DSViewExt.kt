package com.ly.scan.virtuoso.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ly.scan.virtuoso.R

/**
 * The theme every screen sets before its views are made.
 */
val appTheme: Int
    get() = R.style.AppTheme

fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }

@JvmName("clickView")
fun <T : View> click(view: T, block: (T) -> Unit) = view.click(block)

/**
 * Focuses the view and opens the soft keyboard for it.
 */
fun showSoftInput(view: View) {
    view.requestFocus()
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * A mainland mobile number: 11 digits starting with 1.
 */
fun String.isMobileNO(): Boolean = matches(Regex("^1\\d{10}$"))
