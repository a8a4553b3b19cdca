/*
 * Strokes a three-by-three grid across the view's full area. Every constructor builds the same
 * antialiased, 1-pixel stroke paint in a resource color, and onDraw reuses it to draw two
 * horizontal and two vertical lines at one third and two thirds of the height and width.
 */
package com.ly.scan.virtuoso.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ly.scan.virtuoso.R

class GridView : View {
    var paint: Paint? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1.toFloat()
        paint?.color = context.resources.getColor(R.color.color_c5c5c5)
    }
    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val height = height
        val width = width
        // draw the two inner lines at 1/3 and 2/3 in each direction
        var ratio = 1 / 3f
        var number = 0
        // There are two passes: for a 300 by 600 view the first draws at y=200 and x=100, then
        // ratio becomes 2/3 and the second draws at y=400 and x=200.
        while (number < 2) {
            canvas?.drawLine(
                    0f,
                    ratio * height,
                    width * 1.0f,
                    ratio * height,
                    paint!!
            )
            canvas?.drawLine(
                    width * ratio,
                    0f,
                    width * ratio,
                    height * 1.0f,
                    paint!!
            )
            number++
            ratio = 2 / 3f
        }
    }
}
