/*
 * Drives the scan save screen under Robolectric with two real PNG pages in the cache. It covers
 * renaming the document, completing a save at the top level or into a folder picked from the save
 * dialog, and saving to the album, sharing and closing. Results are checked against the Room
 * records read back through ScanTestBase, the JSON child lists of folder records, and the intents
 * the screen starts. Completion waits until the screen is finishing before it reads the next
 * started activity.
 */
package com.ly.scan.virtuoso.scan

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dialog.FileButtomDialogDS
import com.ly.scan.virtuoso.ui.home.DSScanComplateActivity
import com.ly.scan.virtuoso.ui.home.DSScanSaveActivity
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanSaveTest : ScanTestBase() {

    /**
     * Every screen gets two fresh 40×30 red pictures, a.png then b.png, so every assertion knows
     * the page order and the page count of 2.
     */
    private fun save(vararg extras: Pair<String, Any>) =
        open<DSScanSaveActivity>("photos" to photo(picture("a.png"), picture("b.png")), *extras)

    private fun DSScanSaveActivity.complete(): Intent? {
        findViewById<View>(R.id.tv_complate).tap()
        // takeIf yields null until isFinishing is true, so waitFor keeps idling the main looper
        // until the save is done; the returned intent is null when the screen only closes.
        waitFor { isFinishing.takeIf { it } }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Folder records keep their children as a JSON list in fileDaoBeans; the !! throws if the
     * record was not found.
     */
    private fun children(bean: FileDaoBean?): List<FileDaoBean> =
        Gson().fromJson(bean!!.fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type)

    /** Picks folders in the save dialog's list, then "save here". */
    private fun DSScanSaveActivity.saveInto(vararg folders: Int) {
        findViewById<View>(R.id.tv_save_index).performClick()
        val dialog = supportFragmentManager.findFragmentByTag("fileButtomDialog") as FileButtomDialogDS
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_folder)
        // The folder list fills asynchronously, so each round waits until row place exists. The
        // layout call then makes the RecyclerView bind holders, without which
        // findViewHolderForAdapterPosition returns null.
        folders.forEach { place ->
            waitFor { list.adapter!!.itemCount.takeIf { it > place } }
            list.layout(list.left, list.top, list.right, list.bottom)
            list.findViewHolderForAdapterPosition(place)!!.itemView.performClick()
            idle()
        }
        dialog.requireView().findViewById<View>(R.id.tv_sure).performClick()
        idle()
    }

    @Test
    fun renameThenCompleteSavesAtHome() {
        val screen = save()
        val title = screen.findViewById<TextView>(R.id.tv_title)
        for (name in listOf("", "合同首页")) {
            title.performClick()
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText(name)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
            // An empty name leaves the default title 文档扫描; the second pass sets 合同首页.
            assertEquals(name.ifEmpty { "文档扫描" }, title.text.toString())
        }

        val next = screen.complete()!!
        assertEquals(DSScanComplateActivity::class.java.name, next.component!!.className)
        val saved = records().single { it.title == "合同首页" }
        assertEquals(saved.id, next.getIntExtra("id", 0))
        // Images are stored as a JSON array of the page paths, in the order the photos were
        // passed.
        assertEquals(Gson().toJson(listOf(app.cacheDir.path + "/a.png", app.cacheDir.path + "/b.png")), saved.images)
        assertTrue(DSMmkvUtil.getBoolean("isrefresh"))
    }

    @Test
    fun savesIntoAFolderAndASubFolder() {
        val sub = FileDaoBean().apply { title = "附件"; isFolder = true; level = 1 }
        val file = FileDaoBean().apply { title = "旧文件"; level = 1; images = "[]" }
        // The Long.MAX_VALUE creation time goes with the test's reliance on this folder being row
        // 0 of the save dialog.
        val folderId = insert(FileDaoBean().apply {
            title = "合同夹"; isFolder = true; creatTime = Long.MAX_VALUE; fileDaoBeans = Gson().toJson(listOf(file, sub))
        })
        fun folder() = records().single { it.id == folderId }

        val one = save("contentType" to 0)
        one.saveInto(0)
        assertEquals("合同夹", one.findViewById<TextView>(R.id.tv_save_index).text.toString())
        assertEquals(folderId, one.complete()!!.getIntExtra("id", 0))
        // The new scan is appended after the folder's existing children, under the default title.
        assertEquals(listOf("旧文件", "附件", "文档扫描"), children(folder()).map { it.title })

        val two = save()
        // Row 0 inside the folder is 附件 even though 旧文件 comes first in its children, so the dialog
        // lists folders only.
        two.saveInto(0, 0)
        assertEquals("附件", two.findViewById<TextView>(R.id.tv_save_index).text.toString())
        two.complete()
        val inFolder = children(folder())
        // Saving into the subfolder moves it to the front of the parent's list, and its new child
        // sits one level deeper, at 2.
        assertEquals(listOf("附件", "旧文件", "文档扫描"), inFolder.map { it.title })
        assertEquals(2, children(inFolder[0]).single().level)
    }

    @Test
    fun savesToTheAlbumOnceSharesAndStretchedOnlyCloses() {
        grantStorage()
        val store = mediaStore()
        val screen = save("contentType" to 5)
        screen.findViewById<View>(R.id.tv_save_album).tap()
        // once: one row and one file a page (a toast count would also take a camera test's late toasts)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // Two pages give two MediaStore inserts and two files in the app-named folder under the
        // root path.
        assertEquals(2, store.inserted.size)
        val dir = File(DSFileUtils.getRootPath(), app.getString(R.string.app_name))
        assertEquals(2, dir.listFiles()!!.size)

        screen.findViewById<View>(R.id.tv_share_photo).tap()
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)

        screen.findViewById<View>(R.id.tv_share_pdf).tap()
        val open = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", open.type)
        // ISO_8859_1 maps every byte to one char, so the PDF can be searched as text; /Count 2 is
        // the page tree's count, one page per picture.
        assertTrue(dir.listFiles()!!.single { it.name.endsWith(".pdf") }.readText(Charsets.ISO_8859_1).contains("/Count 2"))
        // After the album save, the complete button closes the screen without starting another
        // one.
        assertEquals(null, screen.complete()?.component)
    }
}
