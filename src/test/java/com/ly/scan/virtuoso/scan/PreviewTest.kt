/*
 * Robolectric tests of DSPhotoPreviewActivity, the page preview reached from the camera. They
 * cover paging with the counter and the arrow enablement, deleting pages, and rotating and
 * cropping, each of which writes a new file into photos. Watermarking writes marked copies into
 * marketPhotos and leaves photos untouched. Completing answers 999 with photos, or 1009 with the
 * marked copies. Retaking a page goes to the camera with request 600, and its 601 answer replaces
 * only that page.
 */
package com.ly.scan.virtuoso.scan

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.ui.camera.DSCameraNewActivity
import com.ly.scan.virtuoso.ui.camera.DSPhotoPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewTest : ScanTestBase() {

    /**
     * Presses the confirm button of whichever dialog was shown last, then runs the work the press
     * posted.
     */
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        idle()
    }

    /**
     * Decodes the file to read its pixel size. A file that cannot be decoded gives null, which
     * makes the test fail here.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    @Test
    fun pagesThroughAndDeletes() {
        val preview = open<DSPhotoPreviewActivity>("photos" to photo(picture("a.png"), picture("b.png"), picture("c.png")))
        val counter = preview.findViewById<TextView>(R.id.tv_photo_number)
        assertEquals("1/3", counter.text.toString())
        preview.findViewById<View>(R.id.iv_next_photo).tap()
        assertEquals("2/3", counter.text.toString())
        assertTrue(preview.findViewById<View>(R.id.iv_back_photo).isEnabled)
        preview.findViewById<View>(R.id.iv_next_photo).tap()
        assertFalse(preview.findViewById<View>(R.id.iv_next_photo).isEnabled)

        // Deleting twice from three pages leaves one. Back then only asks for confirmation, and
        // deleting that last page closes the screen.
        repeat(2) { preview.findViewById<View>(R.id.iv_delete).tap() }
        assertEquals(1, preview.photos!!.paths!!.size)
        preview.findViewById<View>(R.id.iv_back).performClick()
        val tip = ShadowDialog.getLatestDialog() as CommonTipDialogDS
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", tip.findViewById<TextView>(R.id.tv_content).text.toString())
        assertFalse(preview.isFinishing)
        preview.findViewById<View>(R.id.iv_delete).tap()
        assertTrue(preview.isFinishing) // the last page went
    }

    @Test
    fun rotatesCropsAndCompletes() {
        val preview = open<DSPhotoPreviewActivity>("photos" to photo(picture("a.png", 40, 30)))
        preview.findViewById<View>(R.id.tv_to_left).tap()
        val turned = preview.photos!!.paths!![0]
        // Turning the 40×30 picture left swaps its sides to 30×40 and stores the result as a new
        // path.
        assertEquals(30 to 40, size(turned))

        preview.findViewById<View>(R.id.tv_corp_photo).tap()
        preview.findViewById<View>(R.id.iv_corp_complate).tap()
        val cropped = preview.photos!!.paths!![0]
        // Accepting the crop frame as it opens gives a smaller picture, with each side of at least
        // 10 but below the turned size of 30×40.
        size(cropped).let { assertTrue(it.first in 10 until 30 && it.second in 10 until 40) }
        assertEquals(View.GONE, preview.findViewById<View>(R.id.fl_crop).visibility)

        preview.findViewById<View>(R.id.ly_complte).tap()
        assertEquals(999, shadowOf(preview).resultCode)
        assertEquals(cropped, shadowOf(preview).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!![0])
    }

    @Test
    fun watermarkIsDrawnOnEveryPageAndEmptyTextRemovesIt() {
        // The pages are plain white 400×300 pictures, so any non-white pixel along row 150 shows
        // that text was drawn.
        val pages = arrayOf(picture("a.png", 400, 300, Color.WHITE), picture("b.png", 400, 300, Color.WHITE))
        val preview = open<DSPhotoPreviewActivity>("photos" to photo(*pages), "isEdit" to true)
        fun watermark(text: String) {
            preview.findViewById<View>(R.id.tv_wate_matermark).tap()
            (ShadowDialog.getLatestDialog() as EditContentDialogDS).findViewById<EditText>(R.id.et_content).setText(text)
            confirmLatestDialog()
        }
        watermark("仅供办理业务使用")
        // The marking runs in the background. The wait ends once every path in marketPhotos
        // differs from the originals, which must stay in photos.
        val marked = waitFor { preview.marketPhotos?.paths?.takeIf { p -> p.none { it in pages } } }
        assertEquals(pages.toList(), preview.photos!!.paths)
        marked.map { BitmapFactory.decodeFile(it) }.forEach { page ->
            assertTrue((0 until 400).any { page.getPixel(it, 150) != Color.WHITE })
        }
        preview.findViewById<View>(R.id.ly_complte).tap()
        // Completing with a watermark answers 1009 and hands back the marked copies, not the
        // originals.
        assertEquals(1009, shadowOf(preview).resultCode)
        assertEquals(marked, shadowOf(preview).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)

        watermark("")
        // Confirming empty text clears marketPhotos rather than marking with nothing.
        assertNull(preview.marketPhotos)
    }

    @Test
    fun watermarkClosesItsProgressWhenTheLastPageCannotBeRead() {
        val gone = File(app.cacheDir, "gone.png").path // compression fails
        val notAPicture = File(app.cacheDir, "x.png").apply { writeText("not a picture") }.path // decodes to nothing
        // The last page is either missing or not a picture. In both cases the progress dialog must
        // still go away, and that page keeps its original path in the second slot of marketPhotos.
        for (last in listOf(gone, notAPicture)) {
            val preview = open<DSPhotoPreviewActivity>("photos" to photo(picture("a.png", 400, 300), last))
            preview.findViewById<View>(R.id.tv_wate_matermark).tap()
            (ShadowDialog.getLatestDialog() as EditContentDialogDS).findViewById<EditText>(R.id.et_content).setText("水印")
            confirmLatestDialog()
            waitFor { preview.takeIf { !it.dialog!!.isAdded } }
            assertEquals(last, preview.marketPhotos!!.paths!![1])
        }
    }

    @Test
    fun retakeReplacesThePage() {
        val preview = open<DSPhotoPreviewActivity>("photos" to photo(picture("a.png"), picture("b.png")), "contentType" to 4)
        // The retake is done from the second page. The camera gets request code 600, isagin set to
        // 1 and the preview's contentType of 4, and its 601 answer replaces only the page at index
        // 1.
        preview.findViewById<View>(R.id.iv_next_photo).tap()
        preview.findViewById<View>(R.id.tv_agin_shoot).tap()
        confirmLatestDialog()
        val camera = shadowOf(preview).nextStartedActivityForResult
        assertEquals(DSCameraNewActivity::class.java.name to 600, camera.intent.component!!.className to camera.requestCode)
        assertEquals(1 to 4, camera.intent.getIntExtra("isagin", 0) to camera.intent.getIntExtra("contentType", 0))
        shadowOf(preview).receiveResult(camera.intent, 601, Intent().putExtra("photos", photo("/p/new.png")))
        assertEquals("/p/new.png", preview.photos!!.paths!![1])
    }
}
