package com.ly.scan.virtuoso.effects

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.DSSelectionFormatDialog
import com.ly.scan.virtuoso.ui.home.DSFormatConversionActivity
import com.ly.scan.virtuoso.ui.home.DSPhotoFormatListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 12: stretched-image restore, format conversion, photo translation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var media: FakeMediaStore

    @Before
    fun setUp() {
        media = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() = stopKoin()

    private fun idle() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)) // past DSRxUtils' repeat-click window
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun image(name: String, format: Bitmap.CompressFormat) = File(app.filesDir, name).apply {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        outputStream().use { bitmap.compress(format, 90, it) }
    }

    @Test
    fun formatListShowsExistingImagesAndOpensConversion() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val jpg = image("a.jpg", Bitmap.CompressFormat.JPEG).path
        media.add(jpg, "/missing/b.png", image("c.gif", Bitmap.CompressFormat.PNG).path, image("d.PNG", Bitmap.CompressFormat.PNG).path)
        val list = Robolectric.buildActivity(DSPhotoFormatListActivity::class.java).setup().get()
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.rv_photo_album)
        assertEquals(2, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(DSFormatConversionActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(jpg), next.getParcelableExtra<Photo>("photos")!!.paths)
        assertEquals("jpg", next.getStringExtra("format"))
        assertEquals("a.jpg", next.getStringExtra("name"))
        assertTrue(list.isFinishing)
    }

    private fun conversion(source: File, format: String): DSFormatConversionActivity {
        val photo = Photo(mutableListOf(source.path), "格式转换", "格式转换1", "", 0, 0)
        return Robolectric.buildActivity(DSFormatConversionActivity::class.java, Intent()
            .putExtra("photos", photo).putExtra("format", format).putExtra("name", source.name)).setup().get()
    }

    /** Opens the format dialog, picks [label] (none when null) and confirms. */
    private fun convert(screen: DSFormatConversionActivity, label: String?): DSSelectionFormatDialog {
        screen.findViewById<View>(R.id.tv_conversion).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as DSSelectionFormatDialog
        val buttons = listOf(R.id.rb_jpg, R.id.rb_png, R.id.rb_bmp, R.id.rb_webp, R.id.rb_heic, R.id.rb_gif, R.id.rb_auto)
            .map { dialog.findViewById<RadioButton>(it) }
        buttons.firstOrNull { it.text == label }?.performClick()
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        idle()
        return dialog
    }

    private fun saved() = media.paths().map { File(it) }

    @Test
    fun conversionWritesEachWritableFormat() {
        val jpgScreen = conversion(image("photo.jpg", Bitmap.CompressFormat.JPEG), "jpg")
        val dialog = convert(jpgScreen, null)
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_jpg).visibility) // not to its own format
        convert(jpgScreen, "PNG")
        convert(jpgScreen, "WEBP")
        convert(conversion(image("shot.png", Bitmap.CompressFormat.PNG), "png"), "JPG")

        val files = saved()
        assertEquals(listOf("png", "webp", "jpg"), files.map { it.extension })
        assertTrue(files.all { it.name.startsWith("photo_") || it.name.startsWith("shot_") })
        val magic = files.map { it.readBytes().take(12) }
        assertEquals(listOf(0x89, 'P'.code, 'N'.code, 'G'.code), magic[0].take(4).map { it.toInt() and 0xff })
        assertEquals("WEBP", String(magic[1].drop(8).toByteArray()))
        assertEquals(listOf(0xff, 0xd8), magic[2].take(2).map { it.toInt() and 0xff })
        files.forEach { f -> assertEquals(40, f.inputStream().use { BitmapFactory.decodeStream(it) }.width) }
        assertEquals("转换成功，已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun conversionRefusesFormatsAndroidCannotWrite() {
        val screen = conversion(image("photo.jpg", Bitmap.CompressFormat.JPEG), "jpg")
        for (label in listOf("BMP", "HEIC", "GIF")) {
            convert(screen, label)
            assertEquals("暂不支持转换为${label}格式", ShadowToast.getTextOfLatestToast())
        }
        assertTrue(saved().isEmpty())
    }
}
