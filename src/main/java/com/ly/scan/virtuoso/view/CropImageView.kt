/*
 * Image view that keeps the upright bitmap it shows and maps a crop frame back to that bitmap's
 * pixels. FIT_CENTER keeps one scale for both axes, and crop relies on that. The frame usually
 * comes from FrameOverlayView.getFrameRect, which uses the same view coordinates.
 */
package com.ly.scan.virtuoso.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ly.scan.virtuoso.ext.readPictureDegree
import com.ly.scan.virtuoso.ext.rotateBitmap

/**
 * Shows a picture fitted to the view and cuts out the part under a frame given in view coordinates.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /**
     * Loads the picture at path (turned upright by its EXIF); null clears the view.
     */
    fun setFilePath(path: String?) {
        // The file is decoded at full size. The kept bitmap is the rotated one, so crop works on
        // what is on screen.
        bitmap = if (path == null) null else rotateBitmap(BitmapFactory.decodeFile(path), readPictureDegree(path))
        setImageBitmap(bitmap)
    }

    /**
     * The part of the picture under rect (view coordinates), or null when no picture is shown or
     * the frame does not cover it.
     */
    fun crop(rect: Rect): Bitmap? {
        val source = bitmap ?: return null
        val shown = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        // imageMatrix maps the bitmap's bounds to where FIT_CENTER draws them inside the padding.
        imageMatrix.mapRect(shown)
        // The image matrix measures from inside the padding, so the padding is added to reach view
        // coordinates, which is what rect uses.
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val frame = RectF(rect)
        // intersect clips frame to the shown picture in place and returns false when they do not
        // overlap.
        if (shown.width() <= 0 || !frame.intersect(shown)) return null
        // One factor serves both axes because FIT_CENTER keeps the aspect ratio. A 2000-pixel-wide
        // bitmap shown 500 wide gives 4.
        val scale = source.width / shown.width()
        // With shown.left 50, frame.left 150 and scale 4, the crop starts at pixel (150 − 50) × 4
        // = 400.
        val left = ((frame.left - shown.left) * scale).toInt().coerceIn(0, source.width - 1)
        val top = ((frame.top - shown.top) * scale).toInt().coerceIn(0, source.height - 1)
        // Width and height are at least 1 and stop at the bitmap's edge, so createBitmap gets a
        // region inside the source.
        val width = (frame.width() * scale).toInt().coerceIn(1, source.width - left)
        val height = (frame.height() * scale).toInt().coerceIn(1, source.height - top)
        return Bitmap.createBitmap(source, left, top, width, height)
    }
}
