/*
 * Exercises the documents tab end to end: listing, opening folders and documents, search, sorting,
 * new folders, and multi-select share, rename and delete, at top level and inside nested folders.
 * Each test fills the database with insertSample, hosts the tab through DSMainActivity, then taps
 * views and waits for the database or the shown list to change. FileProvider's root cache is
 * forgotten before each test so that shares resolve against this test's files folder. Edits inside
 * folders are checked in the parent folder's fileDaoBeans JSON, because insertSample stores nested
 * records only there, not as rows of their own.
 */
package com.ly.scan.virtuoso.docs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.API_HOST_PROPERTY
import com.ly.scan.virtuoso.adapter.DSMineDocumentAdapter
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.ui.home.DSScanComplateActivity
import com.ly.scan.virtuoso.ui.mine.DSMineDocumentFragment
import com.ly.scan.virtuoso.ui.mine.DSPreviewPhotoActivity
import com.ly.scan.virtuoso.ui.mine.DSSearchActivity
import com.ly.scan.virtuoso.util.DSScanResultUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The documents tab on records the tests insert (see insertSample). */
@RunWith(RobolectricTestRunner::class)
class DocumentsTabTest {

    @Before
    fun setUp() {
        // Clearing before the test as well keeps records left by another test class out of the
        // first list.
        DSScanResultUtils.clearHistory()
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        DSScanResultUtils.clearHistory() // the database outlives the test
        System.clearProperty(API_HOST_PROPERTY)
        stopKoin()
    }

    private lateinit var fragment: DSMineDocumentFragment
    /**
     * Getters rather than fields, so they always look in the current fragment's view.
     */
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_document)
    private fun shown() = (list.adapter as DSMineDocumentAdapter).data.map { it.title }
    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private fun tap(id: Int) { view(id).performClick(); idle() }
    private fun tapRow(i: Int) { row(list, i).performClick(); idle() }
    private fun tapChild(i: Int, id: Int) { row(list, i).findViewById<View>(id).performClick(); idle() }
    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call returns the start
     * that came after the previous read.
     */
    private fun started() = shadowOf(fragment.requireActivity()).nextStartedActivity
    /**
     * Reads the folder from the database each time, so its JSON reflects the latest edit.
     */
    private fun folderRow() = rows().first { it.title == "文件夹" }

    private fun openTab() {
        insertSample()
        fragment = hostDocuments()
    }

    @Test
    fun browseNewestFirstEmptyAndRefresh() {
        // Hosting before inserting shows the empty state; openTab then inserts and hosts the tab a
        // second time.
        fragment = hostDocuments()
        assertTrue((list.adapter as DSMineDocumentAdapter).hasEmptyView())
        openTab()
        assertEquals(listOf("文档B", "文件夹", "文档A"), shown())
        insert(doc("文档C", 7))
        // onRefresh is called directly with the SmartRefreshLayout, not through a pull gesture;
        // the new record, with creatTime 7, must come to the top.
        fragment.onRefresh(fragment.requireView().findViewById<SmartRefreshLayout>(R.id.sry_content))
        waitUntil { shown().firstOrNull() == "文档C" }
    }

    @Test
    fun aDocumentWithNoPagesShowsAsAFileRow() {
        // A document whose images is null is still listed, but with the folder part (ly_fold)
        // gone.
        insert(doc("空", 7).apply { images = null })
        openTab()
        val empty = row(list, 0)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.ly_fold).visibility)
        assertEquals("空", empty.findViewById<TextView>(R.id.tv_history_name).text)
    }

    @Test
    fun openFoldersAndGoUp() {
        openTab()
        // Row 1 is 文件夹; its children show as 子文档 then 子文件夹, and row 1 of that list is 子文件夹.
        tapRow(1)
        assertEquals(listOf("子文档", "子文件夹"), shown())
        tapRow(1)
        assertEquals(listOf("深文档"), shown())
        // At level 2 the add-folder button is hidden.
        assertEquals(View.GONE, view(R.id.iv_add_fold).visibility)
        tap(R.id.tv_back_level)
        assertEquals(listOf("子文档", "子文件夹"), shown())
        tap(R.id.tv_back_level)
        assertEquals(listOf("文档B", "文件夹", "文档A"), shown())
        assertEquals(View.GONE, view(R.id.tv_back_level).visibility)
    }

    @Test
    fun openDocuments() {
        // creatTime 0 puts this type-2 record last, at row 3 after 文档B, 文件夹 and 文档A.
        insert(doc("酒", 0, type = 2))
        openTab()
        tapRow(0)
        var intent = started()
        assertEquals(DSScanComplateActivity::class.java.name, intent.component!!.className)
        // A top-level document opens with its own row id.
        assertEquals(rows().first { it.title == "文档B" }.id, intent.getIntExtra("id", 0))
        assertEquals("文档B", intent.getParcelableExtra<Photo>("photos")!!.title)
        tapRow(3)
        intent = started()
        assertEquals(DSPreviewPhotoActivity::class.java.name, intent.component!!.className)
        // The Photo carries the type's display name rather than the number 2.
        assertEquals("红酒识别", intent.getParcelableExtra<Photo>("photos")!!.type)
        // a document in a folder opens with its top-level folder's id
        tapRow(1)
        tapRow(0)
        assertEquals(folderRow().id, started().getIntExtra("id", 0))
    }

    @Test
    fun searchFromTheTab() {
        openTab()
        tap(R.id.iv_search)
        assertEquals(View.VISIBLE, view(R.id.ly_search).visibility)
        val search = view(R.id.et_search_content) as EditText
        // An empty field is refused with a toast and starts nothing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        // The spaces around the keyword are trimmed before it goes into the intent.
        search.setText(" 文档 ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = started()
        assertEquals(DSSearchActivity::class.java.name, intent.component!!.className)
        assertEquals("文档", intent.getStringExtra("keyword"))
    }

    @Test
    fun sortChoices() {
        // 阿 gets updateTime 99, higher than any other record, so it leads the newest-updated
        // order; Zoo and 波 come after it by creatTime, 11 and 12.
        insert(doc("阿", 10).apply { updateTime = 99 }, doc("Zoo", 11), doc("波", 12))
        openTab()
        // Each choice reopens the sort dialog through click, so the double-click guard lets it
        // through.
        fun sortBy(id: Int): List<String> {
            click(view(R.id.iv_sort))
            tapDialog(id)
            return shown()
        }
        // Zoo lands after 文件夹, so the expected order is not plain string comparison, in which
        // Latin letters come before Chinese characters.
        assertEquals(listOf("阿", "波", "文档A", "文档B", "文件夹", "Zoo"), sortBy(R.id.rb_name_az))
        assertEquals(listOf("Zoo", "文件夹", "文档B", "文档A", "波", "阿"), sortBy(R.id.rb_name_za))
        // Oldest created first follows creatTime 1, 2, 6, 10, 11, 12.
        assertEquals(listOf("文档A", "文件夹", "文档B", "阿", "Zoo", "波"), sortBy(R.id.rb_creat_old))
        assertEquals(listOf("波", "Zoo", "阿", "文档B", "文件夹", "文档A"), sortBy(R.id.rb_creat_new))
        assertEquals("阿", sortBy(R.id.rb_update_new)[0])
        assertEquals("阿", sortBy(R.id.rb_update_old)[5]) // the folder has no update time: first
    }

    @Test
    fun newFolderAtLevelsZeroAndOne() {
        openTab()
        // At top level, the new folder is saved as a row of its own.
        tap(R.id.iv_add_fold)
        confirmEdit("新的")
        waitUntil { "新的" in shown() }
        assertTrue(rows().first { it.title == "新的" }.isFolder)
        // Inside 文件夹, the new folder is instead written into the parent's fileDaoBeans JSON and
        // also shown in the list.
        tapRow(shown().indexOf("文件夹"))
        tap(R.id.iv_add_fold)
        confirmEdit("里层")
        waitUntil { "里层" in folderRow().fileDaoBeans }
        assertTrue(children(folderRow()).first { it.title == "里层" }.isFolder)
        assertTrue("里层" in shown())
    }

    @Test
    fun selectShareRenameDelete() {
        openTab()
        // Choosing one row shows the bottom action bar.
        tapChild(0, R.id.iv_choose_state)
        assertEquals(View.VISIBLE, view(R.id.ly_buttom_action).visibility)
        // With more than one row chosen, rename is hidden.
        tap(R.id.tv_all_selector)
        assertEquals(View.GONE, view(R.id.tv_rename).visibility)
        tap(R.id.tv_share)
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sharing opens a chooser that wraps a send intent with two streams; the action bar closes
        // afterwards.
        assertEquals(2, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals(View.GONE, view(R.id.ly_buttom_action).visibility)

        tapChild(0, R.id.iv_choose_state)
        tap(R.id.tv_rename)
        // An empty name is refused with a toast.
        confirmEdit("")
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast())
        tap(R.id.tv_rename)
        confirmEdit("新名")
        waitUntil { rows().any { it.title == "新名" } }

        tapChild(0, R.id.iv_choose_state)
        tap(R.id.tv_delete)
        // Deleting asks first; the record is removed only after tv_sure is tapped.
        assertEquals("确定删除该文件吗？", dialogText(R.id.tv_content))
        tapDialog(R.id.tv_sure)
        waitUntil { rows().none { it.title == "新名" } }
        // The renamed 文档B was deleted, leaving 文件夹 and 文档A.
        assertEquals(listOf("文件夹", "文档A"), shown())
    }

    @Test
    fun folderMenuRenameAndDelete() {
        openTab()
        tapChild(1, R.id.iv_fold_more)
        // The folder menu counts the two direct children, 子文件夹 and 子文档.
        assertEquals("2项", dialogText(R.id.tv_number))
        tapDialog(R.id.tv_rename)
        confirmEdit("改名夹")
        waitUntil { rows().any { it.title == "改名夹" } }
        tapChild(1, R.id.iv_fold_more)
        tapDialog(R.id.tv_delete)
        assertEquals("确定删除该文件夹吗？", dialogText(R.id.tv_content))
        tapDialog(R.id.tv_sure)
        // Waits for both the database and the list, since deleting the only folder must also
        // refresh what is shown.
        waitUntil { rows().none { it.isFolder } && shown() == listOf("文档B", "文档A") }
    }

    @Test
    fun nestedEditsRewriteTheParentJson() {
        openTab()
        tapRow(1)
        tapChild(0, R.id.iv_choose_state) // level 1: rename 子文档
        tap(R.id.tv_rename)
        confirmEdit("子改")
        // A nested rename lands in the top-level folder's JSON, not in a row of its own.
        waitUntil { "子改" in folderRow().fileDaoBeans }
        tapRow(1)
        tapChild(0, R.id.iv_choose_state) // level 2: delete 深文档
        tap(R.id.tv_delete)
        tapDialog(R.id.tv_sure)
        waitUntil { "深文档" !in folderRow().fileDaoBeans }
        // 子文件夹's own children are two JSON levels down: children of children.
        assertEquals(0, children(children(folderRow()).first { it.title == "子文件夹" }).size)
        tap(R.id.tv_back_level) // level 1: delete the sub-folder through its menu
        tapChild(1, R.id.iv_fold_more)
        tapDialog(R.id.tv_delete)
        tapDialog(R.id.tv_sure)
        waitUntil { "子文件夹" !in folderRow().fileDaoBeans }
        // Only the renamed document is left in the folder.
        assertEquals(listOf("子改"), children(folderRow()).map { it.title })
    }
}
