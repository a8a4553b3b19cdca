/*
 * Hooks decide the layout, window gravity, width, offset, dim and animations, and the base class
 * applies them. onCreateView removes the title bar and inflates the layout, and onViewCreated
 * passes the view to viewCreated. onStart writes the window attributes each time the fragment
 * starts.
 */
package com.ly.scan.virtuoso.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.ly.scan.virtuoso.R

/**
 * A dialog fragment whose layout, place, size and animations come from its hooks; by default a
 * full-width sheet at the bottom.
 */
abstract class BaseDialogFragment : DialogFragment() {

    open fun animIn(): Int = 0

    open fun animOut(): Int = 0

    abstract fun getLayoutId(): Int

    open fun getGravity(): Int = Gravity.BOTTOM

    open fun hasTitle(): Boolean = false

    open fun setWidthScale(): Float = 1f

    open fun getX(): Int = 0

    open fun getY(): Int = 0

    open fun dimAmountIsZero(): Boolean = false

    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    open fun dismissDialog() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before DialogFragment builds the dialog, so the style reaches it.
        setStyle(STYLE_NORMAL, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature has to run before the dialog's content is set, which happens after
        // onCreateView.
        if (!hasTitle()) dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(isCancelable)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val params = attributes
            // Width is a share of the screen; the default 1f on a 1080-pixel screen gives 1080.
            params.width = (resources.displayMetrics.widthPixels * setWidthScale()).toInt()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = getGravity()
            params.x = getX()
            params.y = getY()
            if (dimAmountIsZero()) params.dimAmount = 0f
            // With both hooks at 0, the style's window animations stay; otherwise the animIn style
            // resource is applied.
            if (animIn() != 0 || animOut() != 0) params.windowAnimations = animIn()
            attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets subclasses drop their view references once the view is gone.
        dismissDialog()
    }
}
