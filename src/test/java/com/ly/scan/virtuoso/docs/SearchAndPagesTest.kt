package com.ly.scan.virtuoso.docs

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSMineDocumentAdapter
import com.ly.scan.virtuoso.adapter.DSPhotoComplateChooseAdapter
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
        DSScanResultUtils.clearHistory()
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        DSScanResultUtils.clearHistory() // the database outlives the test
        stopKoin()
    }

    private fun search(keyword: String): DSSearchActivity {
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.ly.scan.virtuoso", DSSearchActivity::class.java.name)
        return Robolectric.buildActivity(DSSearchActivity::class.java, intent.putExtra("keyword", keyword)).setup().get()
    }

    @Test
    fun searchFindsDocumentsAtEveryLevelAndEditsThem() {
        insertSample()
        val activity = search("文档")
        val list = activity.findViewById<RecyclerView>(R.id.rv_document)
        val adapter = list.adapter as DSMineDocumentAdapter
        fun shown() = adapter.data.map { it.title }
        waitFor { if (shown().size == 4) true else null }
        assertEquals(listOf("文档B", "深文档", "子文档", "文档A"), shown())

        // open a nested hit: the top-level folder's id
        row(list, 1).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(DSScanComplateActivity::class.java.name, open.component!!.className)
        assertEquals(rows().first { it.isFolder }.id, open.getIntExtra("id", 0))

        // rename the level-2 hit
        row(list, 1).findViewById<View>(R.id.iv_choose_state).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ly_buttom_action).visibility)
        activity.findViewById<View>(R.id.tv_rename).performClick()
        confirmEdit("深文档改")
        waitFor { rows().first { it.isFolder }.takeIf { it.fileDaoBeans.contains("深文档改") } }
        waitFor { if ("深文档改" in shown()) true else null }

        // delete the level-1 hit
        row(list, shown().indexOf("子文档")).findViewById<View>(R.id.iv_choose_state).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        waitFor { rows().first { it.isFolder }.takeIf { !it.fileDaoBeans.contains("子文档") } }
        assertEquals(listOf("文档B", "深文档改", "文档A"), shown())
    }

    private fun pages(): DSScanComplateActivity {
        val photo = Photo(mutableListOf(page("p1"), page("p2"), page("p3")), "文档扫描", "合同")
        return Robolectric.buildActivity(DSScanComplateActivity::class.java,
            Intent().putExtra("id", 1).putExtra("photos", photo)).setup().get()
    }

    @Test
    fun savedDocumentSharesChosenPages() {
        val activity = pages()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_photo)
        assertEquals("合同", activity.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(3, (grid.adapter as BaseQuickAdapter<*, *>).data.size)

        // all pages outside choosing mode
        click(activity.findViewById<View>(R.id.tv_share_photo))
        var chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(3, chooser.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        activity.findViewById<View>(R.id.tv_choose).performClick()
        assertTrue(grid.adapter is DSPhotoComplateChooseAdapter)
        click(activity.findViewById<View>(R.id.tv_share_photo))
        assertEquals("请选择页面", ShadowToast.getTextOfLatestToast())
        row(grid, 1).findViewById<View>(R.id.iv_choose_state).performClick()
        click(activity.findViewById<View>(R.id.tv_share_photo))
        chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, chooser.action)

        click(activity.findViewById<View>(R.id.tv_share_pdf))
        chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", chooser.type)

        activity.findViewById<View>(R.id.tv_all_choose).performClick()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity.findViewById<View>(R.id.tv_save_album))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val album = File(DSFileUtils.getRootPath(), activity.getString(R.string.app_name))
        assertEquals(3, album.listFiles()!!.count { it.name.endsWith(".png") })
    }

    @Test
    fun saveToAlbumRefusedShowsThePermissionTip() {
        val activity = pages()
        click(activity.findViewById<View>(R.id.tv_save_album))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
