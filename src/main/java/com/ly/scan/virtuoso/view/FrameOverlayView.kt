/*
 * Crop frame drawn over a picture. A touch-down picks a corner, or the frame's inside, or nothing.
 * Each move then applies the finger's movement since the last event, clamped so the frame stays
 * inside the view and keeps at least minSize on each side. Lifting the finger ends the drag. The
 * frame is reset to the middle of the view whenever the size changes. getFrameRect gives its
 * position for CropImageView.crop.
 */
package com.ly.scan.virtuoso.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A crop frame over a picture: the outside is dimmed, corners are dragged to resize the frame,
 * the inside to move it.
 */
class FrameOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Held in view pixels as floats. getFrameRect truncates them, so a left of 10.9 becomes 10.
     */
    private val frame = RectF()
    /**
     * A corner catches touches within 24 dp on both axes, which is 72 px at density 3.
     */
    private val touchSlop = 24 * resources.displayMetrics.density
    /**
     * Resizing never makes a side shorter than 48 dp.
     */
    private val minSize = 48 * resources.displayMetrics.density
    /**
     * Black at alpha 140 of 255 dims the area outside the frame without hiding it.
     */
    private val maskPaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val path = Path()

    // what the finger holds: -1 nothing, 0..3 a corner (left-top, right-top, right-bottom, left-bottom), 4 the frame
    private var dragging = -1
    private var lastX = 0f
    private var lastY = 0f

    /**
     * The frame in this view's coordinates.
     */
    fun getFrameRect(): Rect = Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Every size change resets the frame to the middle 80%, so any earlier drag is lost. A
        // 1000×800 view gives 100,80 to 900,720.
        frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        // With EVEN_ODD, the area inside both rectangles is left unfilled, so only the outside of
        // the frame is dimmed.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRect(frame, Path.Direction.CW)
        canvas.drawPath(path, maskPaint)
        canvas.drawRect(frame, linePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val corners = arrayOf(
                    frame.left to frame.top, frame.right to frame.top,
                    frame.right to frame.bottom, frame.left to frame.bottom
                )
                // The first corner in reach wins, in the order left-top, right-top, right-bottom,
                // left-bottom. When the frame is smaller than twice the slop, several corners may
                // be in reach.
                dragging = corners.indexOfFirst { abs(it.first - x) < touchSlop && abs(it.second - y) < touchSlop }
                // Corners win over the inside, so a touch near a corner resizes instead of moving
                // the frame.
                if (dragging < 0 && frame.contains(x, y)) dragging = 4
                lastX = x
                lastY = y
                // Returning false for a touch outside the frame lets views below take it, and this
                // view gets no more events from that gesture.
                return dragging >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                // The movement since the previous event is applied, not the distance from the
                // touch-down point.
                val dx = x - lastX
                val dy = y - lastY
                when (dragging) {
                    // Left and top stay between 0 and the opposite side minus minSize. For
                    // example, with right at 500 and minSize 144, left stays within 0..356. The
                    // right and bottom cases bound the other way, up to the view's width or
                    // height.
                    0 -> { frame.left = (frame.left + dx).coerceIn(0f, frame.right - minSize); frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - minSize) }
                    1 -> { frame.right = (frame.right + dx).coerceIn(frame.left + minSize, width.toFloat()); frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - minSize) }
                    2 -> { frame.right = (frame.right + dx).coerceIn(frame.left + minSize, width.toFloat()); frame.bottom = (frame.bottom + dy).coerceIn(frame.top + minSize, height.toFloat()) }
                    3 -> { frame.left = (frame.left + dx).coerceIn(0f, frame.right - minSize); frame.bottom = (frame.bottom + dy).coerceIn(frame.top + minSize, height.toFloat()) }
                    // The whole frame moves only as far as the view allows. With left at 20, a dx
                    // of −50 is cut to −20, so the frame stops at the left edge.
                    4 -> frame.offset(dx.coerceIn(-frame.left, width - frame.right), dy.coerceIn(-frame.top, height - frame.bottom))
                }
                lastX = x
                lastY = y
                invalidate()
            }
            // Ends any drag. The true returned below keeps the rest of the gesture with this view.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = -1
        }
        return true
    }
}
