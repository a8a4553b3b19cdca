// Stand-in for Anko (org.jetbrains.anko, anko-sdk27): the write-only properties imageResource and
// backgroundResource. Reading them does not compile (as in Anko).
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.internals.AnkoInternals

var ImageView.imageResource: Int
    @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
    set(v) = setImageResource(v)

var View.backgroundResource: Int
    @Deprecated(AnkoInternals.NO_GETTER, level = DeprecationLevel.ERROR) get() = AnkoInternals.noGetter()
    set(v) = setBackgroundResource(v)
