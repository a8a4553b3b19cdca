/*
 * Robolectric tests of recognition from the page preview. A StandInServer is started for each
 * test, and withoutServer blocks are expected to end with no result. The server's answers begin
 * with the pixel size and format of the picture it received, so a test can tell which page, or
 * which compressed copy, was sent. Text (contentType 1) and exam (4) pages show their words in
 * IdentifyTextDialogDS, while wine (2) and licence (3) pages go to DSPhotoResultActivity. Saved
 * results land in records(), and failures show a toast or an IKnowTipDialogDS. A token stored in
 * DSMmkvUtil with an expiry still ahead is used as it is, which lets refusedToken force a
 * rejection.
 */
package com.ly.scan.virtuoso.scan

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.noisePhoto
import com.ly.scan.virtuoso.startStandIn
import com.ly.scan.virtuoso.stopStandIn
import com.ly.scan.virtuoso.withoutServer
import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.IKnowTipDialogDS
import com.ly.scan.virtuoso.dialog.IdentifyTextDialogDS
import com.ly.scan.virtuoso.dialog.TextDCDialogDS
import com.ly.scan.virtuoso.standin.StandInServer
import com.ly.scan.virtuoso.ui.camera.DSPhotoPreviewActivity
import com.ly.scan.virtuoso.ui.camera.DSPhotoResultActivity
import com.ly.scan.virtuoso.util.DSMmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Recognition from the page preview, answered by the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest : ScanTestBase() {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // The server is started for every test, including those that then run inside
        // withoutServer.
        server = startStandIn()
    }

    @After
    fun stopServer() = server.stopStandIn()

    /**
     * The default page is a 40×30 png, matching the "40×30 png" prefix the assertions expect.
     */
    private fun preview(type: Int, page: String = picture("a.png"), title: String = "识别") =
        open<DSPhotoPreviewActivity>("photos" to photo(page, title = title), "contentType" to type)

    /** A token the server never issued, stored as if still good. */
    private fun refusedToken() = DSMmkvUtil.set("access_token", "24.refused").also {
        // The expiry is set a minute ahead so the app takes the stored token as still valid and
        // sends it, and the server then refuses it.
        DSMmkvUtil.set("access_token_expires", System.currentTimeMillis() + 60_000)
    }

    /** Completes and waits for the words dialog. */
    private fun DSPhotoPreviewActivity.recognise(): View {
        findViewById<View>(R.id.ly_complte).tap()
        // The words dialog is added once recognition answers. Waiting until it is resumed makes
        // sure its view exists before requireView.
        return waitFor {
            (supportFragmentManager.findFragmentByTag("IdentifyTextDialogDS") as IdentifyTextDialogDS?)?.takeIf { it.isResumed }
        }.requireView()
    }

    /** Completes, waits for the words, saves; gives the words shown. */
    private fun DSPhotoPreviewActivity.recogniseAndSave(): String {
        val dialog = recognise()
        val words = dialog.findViewById<TextView>(R.id.tv_words).text.toString()
        dialog.findViewById<View>(R.id.tv_save).performClick()
        // takeIf turns "not yet finishing" into null, so the wait goes on until saving closes the
        // screen.
        waitFor { isFinishing.takeIf { it } }
        assertEquals(999, shadowOf(this).resultCode)
        return words
    }

    private fun DSPhotoPreviewActivity.verify() = findViewById<View>(R.id.tv_immediate_verification).tap()

    /**
     * Noise pictures are used for the large sizes, where the size sent shows whether a compressed
     * copy was made.
     */
    private fun noise(name: String, w: Int, h: Int) = noisePhoto(File(app.cacheDir, name), w, h).path

    @Test
    fun textIsRecognisedShownAndSaved() {
        assertTrue(preview(1, title = "识字单据").recogniseAndSave().startsWith("40×30 png"))
        // Saving stores one record under the page title with the recognition type, and sets the
        // isrefresh flag.
        assertEquals(1, records().single { it.title == "识字单据" }.type)
        assertTrue(DSMmkvUtil.getBoolean("isrefresh"))
    }

    @Test
    fun examPaperIsAnalysedAndAnswersWithThePages() {
        val page = picture("exam.png")
        val preview = preview(4, page)
        // For an exam page the words start with the page's own size. The answer carries the
        // original page path, not a processed copy.
        assertTrue(preview.recogniseAndSave().startsWith("40×30 png \n"))
        assertEquals(listOf(page), shadowOf(preview).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)
    }

    @Test
    fun withoutATokenRecognitionSaysThereIsNoResult() = withoutServer {
        for (type in listOf(1, 4)) {
            val preview = preview(type)
            preview.findViewById<View>(R.id.ly_complte).tap()
            // Both text and exam recognition toast the same message. The progress dialog must also
            // be removed, and the toast is reset so the next pass waits for a fresh one.
            assertEquals("无识别结果", waitFor { ShadowToast.getTextOfLatestToast() })
            waitFor { preview.takeIf { !it.dialog!!.isAdded } }
            ShadowToast.reset()
        }
    }

    @Test
    fun licenceResultIsShownAndSaved() {
        val preview = preview(3, noise("licence.png", 1700, 1275), title = "执照")
        preview.verify()
        val result = waitFor { shadowOf(preview).nextStartedActivityForResult }
        assertEquals(1, result.intent.getIntExtra("typeResult", -1))
        @Suppress("UNCHECKED_CAST")
        val fields = result.intent.getSerializableExtra("businessLicenseResult") as Map<String, BusinessLicenseResponse.WordsItem>
        // The 1700×1275 page reaches the server as an 850-pixel-wide copy, half of 1700, which the
        // "850×" prefix proves.
        assertTrue(fields["单位名称"]!!.words!!.startsWith("850×")) // the compressed copy went

        // The result screen's 778 answer makes the preview finish with 999. The record is saved in
        // the background, hence the wait.
        shadowOf(preview).receiveResult(result.intent, 778, null)
        assertEquals(999, shadowOf(preview).resultCode)
        assertTrue(preview.isFinishing)
        waitFor { records().singleOrNull { it.title == "执照" } }
    }

    @Test
    fun licenceWithARefusedTokenOrNoLicenceSaysSo() {
        var tip = withoutServer {
            preview(3).verify()
            waitFor { ShadowDialog.getLatestDialog() as? IKnowTipDialogDS }
        }
        preview(3, File(app.cacheDir, "gone.png").path).verify() // nothing to compress
        // Each failure must show a new tip dialog. The identity check against the previous one
        // keeps an old dialog from satisfying the wait.
        tip = waitFor { (ShadowDialog.getLatestDialog() as? IKnowTipDialogDS)?.takeIf { it !== tip } }

        refusedToken()
        val preview = preview(3)
        preview.verify()
        tip = waitFor { (ShadowDialog.getLatestDialog() as? IKnowTipDialogDS)?.takeIf { it !== tip } }
        // After a refused token, confirming the tip closes the preview.
        tip.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(preview.isFinishing)

        // With the token cleared, the licence recognition runs again, this time on a file that is
        // not a picture, and must still end in a tip.
        DSMmkvUtil.set("access_token", null)
        val notAPicture = File(app.cacheDir, "x.png").apply { writeText("not a picture") }.path
        preview(3, notAPicture).verify()
        waitFor { (ShadowDialog.getLatestDialog() as? IKnowTipDialogDS)?.takeIf { it !== tip } }
    }

    @Test
    fun wineWithARefusedTokenHasNoResultThenIsShownAndClosedWithoutSaving() {
        val preview = preview(2, noise("wine.png", 1700, 1275), title = "红酒一瓶")
        withoutServer {
            preview.verify()
            assertEquals("无识别结果", waitFor { ShadowToast.getTextOfLatestToast() })
        }
        ShadowToast.reset()
        refusedToken()
        preview.verify()
        // A refused token gives the same "no result" toast as having no server.
        assertEquals("无识别结果", waitFor { ShadowToast.getTextOfLatestToast() })
        DSMmkvUtil.set("access_token", null)
        preview.verify()
        val result = waitFor { shadowOf(preview).nextStartedActivityForResult }
        // typeResult 0 marks a wine result. Here too the name starts with the compressed copy's
        // width, 850.
        assertEquals(0, result.intent.getIntExtra("typeResult", -1))
        assertTrue((result.intent.getSerializableExtra("redWineResult") as RedWineResponse.RedWineResult).wineNameCn!!.startsWith("850×"))
        shadowOf(preview).receiveResult(result.intent, 779, null)
        assertEquals(999, shadowOf(preview).resultCode)
        // The close answer, 779, still finishes the preview with 999, but no record is written for
        // the wine.
        assertTrue(records().none { it.title == "红酒一瓶" })
    }

    @Test
    fun resultScreenShowsTheFieldsAndAnswers() {
        // Opens the result screen with the given extras, presses the button, and returns each
        // row's text together with the result code the screen set.
        fun answer(vararg extras: Pair<String, Any>, button: Int): Pair<List<String>, Int> {
            val screen = open<DSPhotoResultActivity>(*extras)
            val list = screen.findViewById<LinearLayout>(R.id.ll_result)
            screen.findViewById<View>(button).performClick()
            return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } to shadowOf(screen).resultCode
        }
        val wine = RedWineResponse.RedWineResult(wineNameCn = "干红", countryCn = "法国")
        // Rows read "label：value". The save button answers 778 and the close button 779.
        assertEquals(listOf("中文名：干红", "国家：法国") to 778, answer("typeResult" to 0, "redWineResult" to wine, button = R.id.tv_save))
        val licence = hashMapOf("法人" to BusinessLicenseResponse.WordsItem("张三"))
        assertEquals(listOf("法人：张三") to 779, answer("typeResult" to 1, "businessLicenseResult" to licence, button = R.id.tv_close))
    }

    @Test
    fun eachPageKeepsItsOwnWordsWhichAreCopiedAndExported() {
        // a big first page is answered later than a small second one when both are asked at once
        val big = noise("big.png", 1200, 900)
        // Both pages are sent at the same time, so the answers can arrive out of order. Each page
        // must still show its own words.
        val preview = open<DSPhotoPreviewActivity>("photos" to photo(big, picture("small.png")), "contentType" to 1)
        val dialog = preview.recognise()
        val words = dialog.findViewById<TextView>(R.id.tv_words)
        val first = words.text.toString()
        assertTrue(first, first.startsWith("1200×900 png"))
        dialog.findViewById<View>(R.id.iv_next).performClick()
        val second = words.text.toString()
        assertTrue(second, second.startsWith("40×30 png"))

        preview.findViewById<View>(R.id.tv_copy).tap()
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copying joins the words of all pages with a newline, in page order.
        assertEquals("$first\n$second", clip.getItemAt(0).text.toString())

        preview.findViewById<View>(R.id.tv_export).tap()
        (ShadowDialog.getLatestDialog() as TextDCDialogDS).findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("导出成功!", ShadowToast.getTextOfLatestToast())
        // Export starts a chooser, so the intent to open the file sits in its EXTRA_INTENT. The
        // .txt it points to holds the same joined text in filesDir.
        val opened = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(opened.data.toString().endsWith(".txt"))
        assertEquals("$first\n$second", app.filesDir.listFiles()!!.single { it.name.endsWith(".txt") }.readText())
    }
}
