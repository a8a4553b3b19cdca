/*
 * Covers three tool screens on EffectsTestBase's fixture: format listing and conversion,
 * stretched-image restore with rename, and photo translation from camera to saved result.
 * Conversions land in FakeMediaStore and are checked by file name, header bytes and width. Restore
 * and translation results are checked as records read through dao from AppDatabase. That database
 * lasts across tests, so emptyRecords deletes every record first. Dialogs are found through
 * ShadowDialog or, for TranslationDialog, the fragment manager, and asynchronous service calls are
 * awaited with waitUntil.
 */
package com.ly.scan.virtuoso.effects

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap.CompressFormat.JPEG
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.noisePhoto
import com.ly.scan.virtuoso.withoutServer
import com.ly.scan.virtuoso.dao.AppDatabase
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.DSSelectionFormatDialog
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.ui.camera.DSPhotoAlbumActivity
import com.ly.scan.virtuoso.ui.home.DSFormatConversionActivity
import com.ly.scan.virtuoso.ui.home.DSPhotoFormatListActivity
import com.ly.scan.virtuoso.ui.home.DSTensileActivity
import com.ly.scan.virtuoso.ui.translate.DSCameraTranslateActivity
import com.ly.scan.virtuoso.ui.translate.DSTranslationActivity
import com.ly.scan.virtuoso.ui.translate.TranslationDialog
import com.ly.scan.virtuoso.util.DSMmkvUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Stretched-image restore, format conversion, photo translation. */
class ToolsTest : EffectsTestBase() {

    /**
     * A getter, so every use asks AppDatabase.getInstance() again instead of holding one instance.
     */
    private val dao get() = AppDatabase.getInstance().FileDao()

    /**
     * runBlocking makes the test thread wait for the query result.
     */
    private fun records() = runBlocking { dao.queryFileAll() }

    @Before
    fun emptyRecords() = runBlocking { records().forEach { dao.deleteFile(it) } } // the database outlives a test

    /** Not an image: the services find nothing in it. */
    private fun notAnImage() = File(app.filesDir, "blank.png").apply { writeText("no picture here") }

    /**
     * Waits until a CommonTipDialogDS is showing, then checks that its content starts with the
     * given text and confirms it; only the start is compared.
     */
    private fun confirmTip(text: String) {
        waitUntil { (ShadowDialog.getLatestDialog() as? CommonTipDialogDS)?.isShowing == true }
        val tip = ShadowDialog.getLatestDialog() as CommonTipDialogDS
        assertTrue(tip.findViewById<TextView>(R.id.tv_content).text.startsWith(text))
        tip.findViewById<View>(R.id.tv_sure).performClick()
    }

    @Test
    fun formatListShowsExistingImagesAndOpensConversion() {
        // Both storage permissions are granted so the list can read the gallery.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val jpg = image("a.jpg", JPEG).path
        // a.jpg, a missing path, c.gif and an upper-case d.PNG.
        media.add(jpg, "/missing/b.png", image("c.gif").path, image("d.PNG").path)
        val list = Robolectric.buildActivity(DSPhotoFormatListActivity::class.java).setup().get()
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Two of the four rows are listed, and position 0 is a.jpg, the first one inserted.
        assertEquals(2, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(DSFormatConversionActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(jpg), next.getParcelableExtra<Photo>("photos")!!.paths)
        // format is the lower-case extension and name is the whole file name.
        assertEquals("jpg" to "a.jpg", next.getStringExtra("format") to next.getStringExtra("name"))
        assertTrue(list.isFinishing)
    }

    /**
     * The screen is told the source format, which decides which option the dialog hides.
     */
    private fun conversion(source: File, format: String) = Robolectric.buildActivity(
        DSFormatConversionActivity::class.java, Intent().putExtra("format", format).putExtra("name", source.name)
            .putExtra("photos", Photo(mutableListOf(source.path), "格式转换", "格式转换1"))
    ).setup().get()

    /** Opens the format dialog, picks [label] (none when null) and confirms. */
    private fun convert(screen: DSFormatConversionActivity, label: String?): DSSelectionFormatDialog {
        screen.findViewById<View>(R.id.tv_conversion).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as DSSelectionFormatDialog
        // Each button's text is compared with the label; null matches none, which covers
        // confirming with nothing chosen.
        listOf(R.id.rb_jpg, R.id.rb_png, R.id.rb_bmp, R.id.rb_webp, R.id.rb_heic, R.id.rb_gif, R.id.rb_auto)
            .map { dialog.findViewById<RadioButton>(it) }.firstOrNull { it.text == label }?.performClick()
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Runs what the confirm posted before the caller reads the toast.
        idle()
        return dialog
    }

    @Test
    fun conversionWritesEachWritableFormat() {
        // The same jpg screen converts twice, then a separate png screen converts to JPG.
        val jpgScreen = conversion(image("photo.jpg", JPEG), "jpg")
        val dialog = convert(jpgScreen, null)
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        // With nothing chosen, the dialog stays open.
        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_jpg).visibility) // not to its own format
        convert(jpgScreen, "PNG")
        convert(jpgScreen, "WEBP")
        convert(conversion(image("shot.png"), "png"), "JPG")

        // Converted files come back in conversion order, because the fake store keeps insertion
        // order.
        val files = media.paths().map { File(it) }
        // Each name starts with the source name before an underscore and ends with the new
        // extension.
        assertEquals(listOf("photo" to "png", "photo" to "webp", "shot" to "jpg"), files.map { it.name.substringBefore("_") to it.extension })
        val heads = files.map { f -> f.readBytes().take(12).map { it.toInt() and 0xff } }
        assertEquals(listOf(0x89, 0x50, 0x4e, 0x47), heads[0].take(4)) // \x89PNG
        assertEquals(listOf(0x57, 0x45, 0x42, 0x50), heads[1].drop(8)) // RIFF....WEBP
        assertEquals(listOf(0xff, 0xd8), heads[2].take(2)) // JPEG
        // Every output keeps the 40-pixel source width.
        files.forEach { assertEquals(40, width(it)) }
        assertEquals("转换成功，已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun conversionRefusesFormatsAndroidCannotWrite() {
        val screen = conversion(image("photo.jpg", JPEG), "jpg")
        for (label in listOf("BMP", "HEIC", "GIF")) {
            convert(screen, label)
            assertEquals("暂不支持转换为${label}格式", ShadowToast.getTextOfLatestToast())
        }
        // None of the three refused formats wrote anything.
        assertTrue(media.rows.isEmpty())
    }

    private fun tensile(source: File) = Robolectric.buildActivity(DSTensileActivity::class.java, Intent()
        .putExtra("photos", Photo(mutableListOf(source.path), "拉伸图像恢复", "拉伸图像恢复1"))).setup().get()

    @Test
    fun restoreSavesATypeFiveRecordAndRenamesIt() {
        // a 1700x1275 photo is over 100 KB: the compressed copy, half as wide, is what goes out
        val screen = tensile(noisePhoto(File(app.filesDir, "wide.png"), 1700, 1275))
        // tv_right first starts the restore; once it is saved the text turns to 重命名 and the same
        // view opens rename.
        val right = screen.findViewById<TextView>(R.id.tv_right)
        right.performClick()
        waitUntil { right.text == "重命名" }
        // single() fails unless exactly one record exists.
        val record = records().single()
        // Type 5, with the title passed in the Photo extra.
        assertEquals(5 to "拉伸图像恢复1", record.type to record.title)
        // images is a JSON array of paths; Gson reads it, and its single image is decoded for its
        // width.
        assertEquals(850, width(File(Gson().fromJson(record.images, Array<String>::class.java).single())))

        // Moves past the repeat-click window so the second tap on tv_right counts.
        idle()
        right.performClick()
        val rename = ShadowDialog.getLatestDialog() as EditContentDialogDS
        rename.findViewById<EditText>(R.id.et_content).setText("宽图")
        rename.findViewById<View>(R.id.tv_sure).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.tv_title).text == "宽图" }
        assertEquals("宽图", records().single().title)
        // Renaming also sets isrefresh.
        assertTrue(DSMmkvUtil.getBoolean("isrefresh"))
    }

    @Test
    fun restoreFailureTellsAndCloses() {
        fun fails(source: File) {
            val screen = tensile(source)
            screen.findViewById<View>(R.id.tv_right).performClick()
            confirmTip("图片恢复失败")
            // Every failure ends with the tip confirmed and the screen finishing.
            assertTrue(screen.isFinishing)
        }
        withoutServer { fails(image("wide.png")) } // no token to be had
        fails(File(app.filesDir, "gone.png")) // compression cannot read it
        fails(notAnImage())
        // None of the three failures leaves a record.
        assertTrue(records().isEmpty())
    }

    /** Opens the language dialog from [opener] and picks the target language [to]. */
    private fun pickTarget(screen: AppCompatActivity, opener: Int, to: String) {
        // Idling first keeps the opener tap from being swallowed as a repeat click.
        idle()
        screen.findViewById<View>(opener).performClick()
        idle()
        // TranslationDialog is a fragment, so it is found by its tag rather than through
        // ShadowDialog.
        val dialog = screen.supportFragmentManager.findFragmentByTag("TranslationDialog") as TranslationDialog
        val group = dialog.requireView().findViewById<RadioGroup>(R.id.rg_to)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == to }.performClick()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming copies the choice into the screen's tv_to.
        assertEquals(to, screen.findViewById<TextView>(R.id.tv_to).text)
    }

    @Test
    fun translateCameraTogglesGridAndFlashAndTranslatesAnAlbumPicture() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val camera = Robolectric.buildActivity(DSCameraTranslateActivity::class.java).setup().get()
        val grid = camera.findViewById<View>(R.id.gridview)
        camera.findViewById<View>(R.id.iv_cameta_gril).performClick()
        // The grid button toggles: first tap shows the grid, second hides it.
        assertEquals(View.VISIBLE, grid.visibility)
        camera.findViewById<View>(R.id.iv_cameta_gril).performClick()
        assertEquals(View.GONE, grid.visibility)
        val light = camera.findViewById<ImageView>(R.id.iv_cameta_light)
        light.performClick()
        // One tap switches to the ic_camera_light icon.
        assertEquals(R.mipmap.ic_camera_light, shadowOf(light.drawable).createdFromResId)
        pickTarget(camera, R.id.ly_translation, "日语")

        camera.findViewById<View>(R.id.album_button).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        assertEquals(DSPhotoAlbumActivity::class.java.name, album.intent.component!!.className)
        assertEquals(1, album.intent.getIntExtra("isSelectorqNumber", 0)) // one picture
        // Answering with 701 and one path makes the camera start DSTranslationActivity for a
        // result.
        shadowOf(camera).receiveResult(album.intent, 701, Intent().putExtra("photos", Photo(mutableListOf("/a.png"))))
        val translation = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(DSTranslationActivity::class.java.name, translation.component!!.className)
        // from stays auto, and the 日语 choice is sent as the code jp.
        assertEquals(listOf("/a.png", "auto", "jp", "自动检测", "日语"),
            listOf("photos", "from", "to", "fromTxt", "toTxt").map { translation.getStringExtra(it) })
        shadowOf(camera).receiveResult(translation, 996, Intent()) // saved: the camera closes too
        assertTrue(camera.isFinishing)
    }

    /**
     * Starts translation on a file path from auto to en.
     */
    private fun translation(source: File) = Robolectric.buildActivity(DSTranslationActivity::class.java, Intent()
        .putExtra("photos", source.path).putExtra("from", "auto").putExtra("to", "en")
        .putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")).setup().get()

    @Test
    fun translationShowsTogglesChangesLanguagesAndSaves() {
        val screen = translation(image("menu.png"))
        val save = screen.findViewById<View>(R.id.tv_save)
        // Save becomes visible only after a successful translation.
        waitUntil { save.visibility == View.VISIBLE }
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        idle()
        screen.findViewById<View>(R.id.iv_translation_content).performClick() // to the original
        // Tapping the image switches to the original, and the hint then offers the translated one.
        assertEquals("点击图片切换译图", screen.findViewById<TextView>(R.id.tv_qh).text)

        pickTarget(screen, R.id.ly_translation, "日语") // runs the translation again
        // Save hides while the new translation runs.
        assertEquals(View.GONE, save.visibility)
        waitUntil { save.visibility == View.VISIBLE }

        idle()
        save.performClick()
        waitUntil { screen.isFinishing }
        // 996 is the result the camera test treats as saved.
        assertEquals(996, shadowOf(screen).resultCode)
        val record = records().single()
        // The record is type 6 and its title begins with 拍照翻译.
        assertTrue(record.type == 6 && record.title.startsWith("拍照翻译"))
        assertTrue(DSMmkvUtil.getBoolean("isrefresh"))
    }

    @Test
    fun translationWithoutTextTellsAndCloses() {
        val screen = translation(notAnImage())
        // A file that is not an image gives no text, so the tip appears and confirming closes the
        // screen.
        confirmTip("没有检测到您要翻译的文字")
        assertTrue(screen.isFinishing)
    }
}
