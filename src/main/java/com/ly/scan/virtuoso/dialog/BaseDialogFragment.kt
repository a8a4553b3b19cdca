package com.ly.scan.virtuoso.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.ly.scan.virtuoso.R

/**
 * A dialog fragment whose layout, place, size and animations come from its hooks.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun animIn(): Int

    abstract fun animOut(): Int

    abstract fun getLayoutId(): Int

    abstract fun getGravity(): Int

    abstract fun hasTitle(): Boolean

    abstract fun setWidthScale(): Float

    abstract fun getX(): Int

    abstract fun getY(): Int

    abstract fun dimAmountIsZero(): Boolean

    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    abstract fun dismissDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.UpdateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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
            params.width = (resources.displayMetrics.widthPixels * setWidthScale()).toInt()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = getGravity()
            params.x = getX()
            params.y = getY()
            if (dimAmountIsZero()) params.dimAmount = 0f
            if (animIn() != 0 || animOut() != 0) params.windowAnimations = animIn()
            attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dismissDialog()
    }
}
