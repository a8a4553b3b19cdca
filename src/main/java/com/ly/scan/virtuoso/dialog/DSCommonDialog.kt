/*
 * Configures BaseDialogFragment with fixed values only: no enter or exit animation, layout id 0,
 * centred gravity, width scale 1, zero x and y offsets, dimAmountIsZero false and not cancelable.
 * viewCreated and dismissDialog have empty bodies, so this class adds no view setup or dismiss
 * step of its own.
 */
package com.ly.scan.virtuoso.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View

class DSCommonDialog : BaseDialogFragment() {
    override fun animIn(): Int {
        return 0
    }

    override fun animOut(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun hasTitle(): Boolean {
        return false
    }


    override fun setWidthScale(): Float {
        return 1f
    }

    override fun getX(): Int {
        return 0
    }

    override fun getY(): Int {
        return 0
    }

    override fun dimAmountIsZero(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {

    }

    override fun dismissDialog() {

    }
}
