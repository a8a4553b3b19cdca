package com.ly.scan.virtuoso.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/**
 * The turn (0, 90, 180 or 270) the picture's EXIF orientation asks for; 0 when it has none.
 */
fun readPictureDegree(path: String): Int = try {
    ExifInterface(path).rotationDegrees
} catch (e: Exception) {
    0
}

/**
 * The bitmap turned clockwise by degree; null stays null.
 */
fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
    if (bitmap == null || degree % 360 == 0) return bitmap
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * A copy of the bitmap turned by angle (negative turns left).
 */
fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? = try {
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
} catch (e: OutOfMemoryError) {
    null
}

/**
 * A copy of the bitmap with text written across its middle, half transparent, sized to the picture.
 */
fun drawTextToBitmap(context: Context, bitmap: Bitmap, text: String): Bitmap? = try {
    val marked = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(marked)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.argb(128, 128, 128, 128)
    paint.textSize = marked.width / 12f
    val textWidth = paint.measureText(text)
    // too long for one line: shrink so the whole text fits the width
    if (textWidth > marked.width * 0.9f) paint.textSize *= marked.width * 0.9f / textWidth
    canvas.drawText(text, (marked.width - paint.measureText(text)) / 2, marked.height / 2f, paint)
    marked
} catch (e: OutOfMemoryError) {
    null
}

/**
 * Writes the bitmap to file as PNG; true when it was written.
 */
fun saveBitmap(bitmap: Bitmap, file: File): Boolean = try {
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
} catch (e: Exception) {
    false
}

@JvmName("saveThisBitmap")
fun Bitmap.saveBitmap(file: File): Boolean = saveBitmap(this, file)

/**
 * Copies the file at fromFile to toFile; true when it was copied.
 */
fun copySdcardFile(fromFile: String, toFile: String): Boolean = try {
    File(toFile).parentFile?.mkdirs()
    File(fromFile).copyTo(File(toFile), overwrite = true)
    true
} catch (e: Exception) {
    false
}

@JvmName("copyThisSdcardFile")
fun String.copySdcardFile(toFile: String): Boolean = copySdcardFile(this, toFile)
