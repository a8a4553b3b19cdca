/*
 * Text view that animates a line sweeping down its height. Each draw paints the line, moves it one
 * sixtieth of the height, and asks for another draw 16 ms later while the view is shown, so one
 * sweep takes about a second.
 */
package com.ly.scan.virtuoso.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ly.scan.virtuoso.R

/**
 * Shown over a picture while it is being worked on: a line sweeping down the picture, with an
 * optional hint text.
 */
class ScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        strokeWidth = 4f
    }
    private var lineY = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Returning here skips the modulo, which would give NaN with a zero height. No further
        // draw is scheduled until something else invalidates the view.
        if (height == 0) return
        canvas.drawLine(0f, lineY, width.toFloat(), lineY, paint)
        lineY = (lineY + height / 60f) % height
        // Once the view is hidden no more frames are posted, which stops the animation.
        if (isShown) postInvalidateDelayed(16)
    }
}
