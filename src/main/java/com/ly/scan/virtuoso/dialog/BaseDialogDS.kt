/*
 * Subclasses supply a layout id and init. onCreate sets the layout, sizes the window to
 * setWidthScale of the screen width, and only then calls init, so init can find its views. On a
 * 1080-pixel screen, the default 0.8 gives 864 pixels.
 */
package com.ly.scan.virtuoso.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.app.Dialog
import com.ly.scan.virtuoso.R

/**
 * A dialog with its own layout, centred at a share of the screen width, with optional enter and
 * exit animations on its content.
 */
abstract class BaseDialogDS(context: Context) : Dialog(context, R.style.UpdateDialog) {

    abstract val contentViewId: Int

    abstract fun init()

    open fun setEnterAnim(): AnimatorSet? = null

    open fun setExitAnim(): AnimatorSet? = null

    open fun setWidthScale(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId)
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        init()
    }

    override fun show() {
        super.show()
        // Runs after super.show, when the window's decor view exists to be animated.
        setEnterAnim()?.apply {
            setTarget(window?.decorView)
            start()
        }
    }

    override fun dismiss() {
        val exit = setExitAnim()
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls Dialog.dismiss directly, so closing after the animation does not re-enter
                // this override and start the exit animation again.
                super@BaseDialogDS.dismiss()
            }
        })
        exit.start()
    }
}
