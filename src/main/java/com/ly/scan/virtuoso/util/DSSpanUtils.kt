/*
 * Fluent helper that gathers text pieces in one SpannableStringBuilder. It hands them to the
 * TextView only when create is called, so until then the view's text is untouched.
 */
package com.ly.scan.virtuoso.util

import android.text.SpannableStringBuilder
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece: `with(textView).append(..).append(..).create()`.
 */
class DSSpanUtils private constructor(private val textView: TextView) {

    /**
     * There is one builder per instance, so a second create sets all the pieces again, including
     * those appended in between.
     */
    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence): DSSpanUtils {
        builder.append(text)
        return this
    }

    /** Sets the built text on the TextView and returns it. */
    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): DSSpanUtils = DSSpanUtils(textView)
    }
}
