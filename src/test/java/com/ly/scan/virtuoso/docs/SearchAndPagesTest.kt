/*
 * Covers the search screen and the saved-document screen on sample records. DSSearchActivity is
 * opened with the keyword 文档 and must find matches at every nesting level, open a nested hit with
 * its top-level folder's id, and rename or delete nested hits by rewriting the folder's JSON. A
 * later search must replace the list only once its own query has answered. DSScanComplateActivity
 * is opened with a three-page Photo and checked for sharing pages as images or PDF, for choosing
 * mode, and for saving to the album with and without storage permission.
 */
package com.ly.scan.virtuoso.docs

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSMineDocumentAdapter
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.ui.home.DSScanComplateActivity
import com.ly.scan.virtuoso.ui.mine.DSSearchActivity
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSScanResultUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchAndPagesTest {

    @Before
    fun setUp() {
        // Cleared before and after each test, since the records live in a database that outlives
        // it.
        DSScanResultUtils.clearHistory()
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        DSScanResultUtils.clearHistory()
        stopKoin()
    }

    /** The search screen opened from the tab with 文档, on the sample records. */
    private fun search(): DSSearchActivity {
        insertSample()
        // The keyword arrives in the same intent extra that a search from the tab fills.
        return Robolectric.buildActivity(DSSearchActivity::class.java, Intent().putExtra("keyword", "文档")).setup().get()
    }

    private fun DSSearchActivity.shown() =
        (findViewById<RecyclerView>(R.id.rv_document).adapter as DSMineDocumentAdapter).data.map { it.title }

    @Test
    fun searchFindsDocumentsAtEveryLevelAndEditsThem() {
        val activity = search()
        val list = activity.findViewById<RecyclerView>(R.id.rv_document)
        fun shown() = activity.shown()
        fun choose(title: String) = row(list, shown().indexOf(title)).findViewById<View>(R.id.iv_choose_state).performClick()
        fun folderJson() = rows().first { it.isFolder }.fileDaoBeans
        // Hits are listed flat: 文档B, then 深文档 and 子文档 from inside the folder, then 文档A.
        waitUntil { shown() == listOf("文档B", "深文档", "子文档", "文档A") }

        row(list, 1).performClick() // a nested hit opens with its top-level folder's id
        assertEquals(rows().first { it.isFolder }.id, shadowOf(activity).nextStartedActivity.getIntExtra("id", 0))

        choose("深文档")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ly_buttom_action).visibility)
        activity.findViewById<View>(R.id.tv_rename).performClick()
        confirmEdit("深文档改")
        // Both the stored JSON and the shown list must carry the new name.
        waitUntil { "深文档改" in folderJson() && "深文档改" in shown() }

        choose("子文档")
        activity.findViewById<View>(R.id.tv_delete).performClick()
        tapDialog(R.id.tv_sure)
        waitUntil { "子文档" !in folderJson() }
        // 子文档 is gone and the renamed 深文档 keeps its place.
        assertEquals(listOf("文档B", "深文档改", "文档A"), shown())
    }

    @Test
    fun aNewSearchRebuildsTheListOnlyForItsOwnKeyword() {
        val activity = search()
        val list = activity.findViewById<RecyclerView>(R.id.rv_document)
        val field = activity.findViewById<EditText>(R.id.et_search_content)
        // each search waits for its own query, so no earlier query's list lands while counting
        fun searchFor(keyword: String) {
            // Keeps the identity of the current list; a new answer is a new object, which !==
            // detects even when the contents match.
            val last = activity.mViewModel.fileList.value
            field.setText(keyword); field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitUntil { activity.mViewModel.fileList.value !== last }
        }
        // Waits for the opening 文档 search to answer before starting new ones.
        waitUntil { activity.mViewModel.fileList.value != null }
        searchFor("子")
        searchFor("深")
        waitUntil { activity.shown() == listOf("深文档") }
        var rebuilt = 0
        // The observer counts whole-list changes and is registered only after the earlier searches
        // have settled.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { rebuilt++ }
        })
        searchFor("文档A") // once at once on the last list, once when the new list comes
        waitUntil { rebuilt >= 2 }
        idle()
        // Exactly two: a third would mean an earlier query's answer arrived late and replaced the
        // list.
        assertEquals(2, rebuilt)
        assertEquals(listOf("文档A"), activity.shown())
    }

    /**
     * Three 4x4 pages under the type 文档扫描 and the title 合同, opened with id 1.
     */
    private fun pages() = Robolectric.buildActivity(DSScanComplateActivity::class.java, Intent().putExtra("id", 1)
        .putExtra("photos", Photo(mutableListOf(page("p1"), page("p2"), page("p3")), "文档扫描", "合同"))).setup().get()

    /**
     * Clicks through the double-click guard and unwraps the chooser to reach the share intent
     * inside it.
     */
    private fun DSScanComplateActivity.sharedIntent(button: Int): Intent {
        click(findViewById(button))
        return shadowOf(this).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun savedDocumentActsOnChosenPages() {
        val activity = pages()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_photo)
        assertEquals("合同", activity.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(3, (grid.adapter as BaseQuickAdapter<*, *>).data.size)
        // every page outside choosing mode
        assertEquals(3, activity.sharedIntent(R.id.tv_share_photo).getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        activity.findViewById<View>(R.id.tv_choose).performClick()
        // In choosing mode with nothing chosen, sharing is refused with a toast.
        click(activity.findViewById(R.id.tv_share_photo))
        assertEquals("请选择页面", ShadowToast.getTextOfLatestToast())
        row(grid, 1).findViewById<View>(R.id.iv_choose_state).performClick()
        // One chosen page is shared with ACTION_SEND; a PDF share of the same choice has the type
        // application/pdf.
        assertEquals(Intent.ACTION_SEND, activity.sharedIntent(R.id.tv_share_photo).action)
        assertEquals("application/pdf", activity.sharedIntent(R.id.tv_share_pdf).type)

        activity.findViewById<View>(R.id.tv_all_choose).performClick()
        // The permission is granted first, so saving runs without a request and all three chosen
        // pages land as PNG files.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity.findViewById(R.id.tv_save_album))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The album is a folder named by app_name under DSFileUtils.getRootPath().
        val album = File(DSFileUtils.getRootPath(), activity.getString(R.string.app_name))
        assertEquals(3, album.listFiles()!!.count { it.name.endsWith(".png") })
    }

    @Test
    fun saveToAlbumRefusedShowsThePermissionTip() {
        val activity = pages()
        click(activity.findViewById(R.id.tv_save_album))
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request as denied (-1 is PERMISSION_DENIED) and expects a dialog to be
        // showing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
