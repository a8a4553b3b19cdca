package com.ly.scan.virtuoso

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import kotlin.random.Random

/** The Luban stand-in really compresses, off the main thread, answering on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LubanTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private var result: File? = null

    private fun compress(source: File): File? {
        Luban.with(context).load(source.path).ignoreBy(100).setCompressListener(object : OnCompressListener {
            override fun onStart() { events += "start" }
            override fun onSuccess(file: File) { events += "success"; result = file }
            override fun onError(e: Throwable) { events += "error" }
        }).launch()
        val deadline = System.currentTimeMillis() + 20_000
        while (events.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    /** A JPEG of random pixels (so it does not shrink much as a file). */
    private fun jpeg(width: Int, height: Int): File {
        val random = Random(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(IntArray(width * height) { random.nextInt() or (0xff shl 24) }, 0, width, 0, 0, width, height)
        val file = File(context.filesDir, "src-${width}x$height.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    @Test
    fun largeImageIsDownsampledRotatedAndWritten() {
        val source = jpeg(2400, 1800)
        ExifInterface(source.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val out = compress(source)!!
        assertEquals(listOf("start", "success"), events)
        assertNotEquals(source, out)
        assertTrue(out.length() in 1 until source.length())
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        out.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        assertEquals(900 to 1200, bounds.outWidth to bounds.outHeight) // halved, then turned upright
    }

    @Test
    fun smallImageIsReturnedAsIs() {
        val source = jpeg(100, 100)
        assertEquals(source, compress(source))
        assertEquals(listOf("start", "success"), events)
    }

    @Test
    fun unreadableImageIsAnError() {
        val source = File(context.filesDir, "broken.jpg").apply { writeBytes(ByteArray(200 * 1024) { 7 }) }
        compress(source)
        assertEquals(listOf("start", "error"), events)
    }
}
