package com.ly.scan.virtuoso.docs

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentsTabTest {

    @Before
    fun setUp() {
        DSScanResultUtils.clearHistory()
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        DSScanResultUtils.clearHistory() // the database outlives the test
        stopKoin()
    }

    private lateinit var fragment: DSMineDocumentFragment
    private val list get() = fragment.requireView().findViewById<RecyclerView>(R.id.rv_document)
    private val adapter get() = list.adapter as DSMineDocumentAdapter
    private fun shown() = adapter.data.map { it.title }
    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    private fun tapRow(i: Int) { row(list, i).performClick(); idle() }
    private fun tapChild(i: Int, id: Int) { row(list, i).findViewById<View>(id).performClick(); idle() }
    private fun started() = shadowOf(fragment.requireActivity()).nextStartedActivity

    private fun openTab() {
        insertSample()
        fragment = hostDocuments()
    }

    @Test
    fun browseNewestFirstAndEmpty() {
        fragment = hostDocuments()
        assertEquals(0, adapter.data.size)
        assertTrue(adapter.hasEmptyView())
        fragment.requireActivity().finish()

        openTab()
        assertEquals(listOf("文档B", "文件夹", "文档A"), shown())
        insert(doc("文档C", 7))
        fragment.onRefresh(view<SmartRefreshLayout>(R.id.sry_content))
        waitFor { if (shown().size == 4) true else null }
        assertEquals("文档C", shown()[0])
    }

    @Test
    fun openFoldersAndGoUp() {
        openTab()
        tapRow(1)
        assertEquals(listOf("子文档", "子文件夹"), shown())
        assertEquals(View.VISIBLE, view<View>(R.id.tv_back_level).visibility)
        tapRow(1)
        assertEquals(listOf("深文档"), shown())
        assertEquals(View.GONE, view<View>(R.id.iv_add_fold).visibility)
        view<View>(R.id.tv_back_level).performClick()
        assertEquals(listOf("子文档", "子文件夹"), shown())
        view<View>(R.id.tv_back_level).performClick()
        assertEquals(listOf("文档B", "文件夹", "文档A"), shown())
        assertEquals(View.GONE, view<View>(R.id.tv_back_level).visibility)
    }

    @Test
    fun openDocuments() {
        insert(doc("酒", 0, type = 2))
        openTab()
        tapRow(0)
        var intent = started()
        assertEquals(DSScanComplateActivity::class.java.name, intent.component!!.className)
        assertEquals(rows().first { it.title == "文档B" }.id, intent.getIntExtra("id", 0))
        assertEquals("文档B", intent.getParcelableExtra<Photo>("photos")!!.title)

        tapRow(3)
        intent = started()
        assertEquals(DSPreviewPhotoActivity::class.java.name, intent.component!!.className)
        assertEquals("红酒识别", intent.getParcelableExtra<Photo>("photos")!!.type)

        // a document inside a folder opens with its top-level folder's id
        tapRow(1)
        tapRow(0)
        assertEquals(rows().first { it.title == "文件夹" }.id, started().getIntExtra("id", 0))
    }

    @Test
    fun searchFromTheTab() {
        openTab()
        view<View>(R.id.iv_search).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.ly_search).visibility)
        val search = view<EditText>(R.id.et_search_content)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        search.setText(" 文档 ")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = started()
        assertEquals(DSSearchActivity::class.java.name, intent.component!!.className)
        assertEquals("文档", intent.getStringExtra("keyword"))
    }

    @Test
    fun sortChoices() {
        insert(doc("阿", 10).apply { updateTime = 99 }, doc("Zoo", 11), doc("波", 12))
        openTab()
        fun sortBy(id: Int) {
            click(view(R.id.iv_sort))
            ShadowDialog.getLatestDialog().findViewById<RadioButton>(id).performClick()
            idle()
        }
        sortBy(R.id.rb_name_az)
        assertEquals(listOf("阿", "波", "文档A", "文档B", "文件夹", "Zoo"), shown())
        sortBy(R.id.rb_name_za)
        assertEquals(listOf("Zoo", "文件夹", "文档B", "文档A", "波", "阿"), shown())
        sortBy(R.id.rb_creat_old)
        assertEquals(listOf("文档A", "文件夹", "文档B", "阿", "Zoo", "波"), shown())
        sortBy(R.id.rb_creat_new)
        assertEquals(listOf("波", "Zoo", "阿", "文档B", "文件夹", "文档A"), shown())
        sortBy(R.id.rb_update_new)
        assertEquals("阿", shown()[0])
        sortBy(R.id.rb_update_old)
        assertEquals("阿", shown()[5])
    }

    @Test
    fun newFolderAtLevelsZeroAndOne() {
        openTab()
        view<View>(R.id.iv_add_fold).performClick()
        confirmEdit("新的")
        waitFor { rows().firstOrNull { it.title == "新的" } }
        waitFor { if ("新的" in shown()) true else null }
        assertTrue(rows().first { it.title == "新的" }.isFolder)

        tapRow(shown().indexOf("文件夹"))
        view<View>(R.id.iv_add_fold).performClick()
        confirmEdit("里层")
        val parent = waitFor { rows().first { it.title == "文件夹" }.takeIf { it.fileDaoBeans.contains("里层") } }
        assertEquals(setOf("子文件夹", "子文档", "里层"), children(parent).map { it.title }.toSet())
        assertTrue(children(parent).first { it.title == "里层" }.isFolder)
        assertTrue("里层" in shown())
    }

    @Test
    fun selectShareDeleteRename() {
        openTab()
        tapChild(0, R.id.iv_choose_state)
        assertEquals(View.VISIBLE, view<View>(R.id.ly_buttom_action).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.ly_top_file).visibility)
        view<View>(R.id.tv_all_selector).performClick()
        assertEquals(View.GONE, view<View>(R.id.tv_rename).visibility)
        view<View>(R.id.tv_share).performClick()
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals(View.GONE, view<View>(R.id.ly_buttom_action).visibility)

        tapChild(0, R.id.iv_choose_state)
        assertEquals(View.VISIBLE, view<View>(R.id.tv_rename).visibility)
        view<View>(R.id.tv_rename).performClick()
        confirmEdit("")
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast())
        view<View>(R.id.tv_rename).performClick()
        confirmEdit("新名")
        waitFor { rows().firstOrNull { it.title == "新名" } }

        tapChild(0, R.id.iv_choose_state)
        view<View>(R.id.tv_delete).performClick()
        assertEquals("确定删除该文件吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        confirmTip()
        waitFor { if (rows().none { it.title == "新名" }) true else null }
        assertEquals(listOf("文件夹", "文档A"), shown())
    }

    @Test
    fun folderMenuRenameAndDelete() {
        openTab()
        tapChild(1, R.id.iv_fold_more)
        val menu = ShadowDialog.getLatestDialog()
        assertEquals("2项", menu.findViewById<TextView>(R.id.tv_number).text)
        menu.findViewById<View>(R.id.tv_rename).performClick()
        confirmEdit("改名夹")
        waitFor { rows().firstOrNull { it.title == "改名夹" } }

        tapChild(1, R.id.iv_fold_more)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        idle()
        assertEquals("确定删除该文件夹吗？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        confirmTip()
        waitFor { if (rows().none { it.isFolder }) true else null }
        waitFor { if (shown() == listOf("文档B", "文档A")) true else null }
    }

    @Test
    fun nestedEditsRewriteTheParentJson() {
        openTab()
        tapRow(1)
        // level 1: rename 子文档, delete the sub-folder through its menu
        tapChild(0, R.id.iv_choose_state)
        view<View>(R.id.tv_rename).performClick()
        confirmEdit("子改")
        waitFor { rows().first { it.title == "文件夹" }.takeIf { it.fileDaoBeans.contains("子改") } }
        tapRow(1)
        // level 2: delete 深文档
        tapChild(0, R.id.iv_choose_state)
        view<View>(R.id.tv_delete).performClick()
        confirmTip()
        val top = waitFor { rows().first { it.title == "文件夹" }.takeIf { !it.fileDaoBeans.contains("深文档") } }
        val sub = children(top).first { it.title == "子文件夹" }
        assertEquals(0, children(sub).size)
        assertNotNull(children(top).firstOrNull { it.title == "子改" })

        view<View>(R.id.tv_back_level).performClick()
        tapChild(1, R.id.iv_fold_more)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        idle()
        confirmTip()
        val left = waitFor { rows().first { it.title == "文件夹" }.takeIf { !it.fileDaoBeans.contains("子文件夹") } }
        assertEquals(listOf("子改"), children(left).map { it.title })
    }
}
