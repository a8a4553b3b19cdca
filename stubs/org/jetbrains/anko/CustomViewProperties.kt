// Stand-in for Anko (org.jetbrains.anko, anko-sdk27): the write-only property textColorResource.
package org.jetbrains.anko

import android.widget.TextView
import androidx.core.content.ContextCompat
import org.jetbrains.anko.internals.AnkoInternals

var TextView.textColorResource: Int
    @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
    set(v) = setTextColor(ContextCompat.getColorStateList(context, v))
