/*
 * Drives one file record through insert, list, lookup, update and delete, using the
 * DSMainViewModelSup and DSCameraViewModel that Koin's global context hands out. Each step is
 * checked by polling the LiveData that the call sets. The two view models act on the same rows, so
 * a change made through one must show up in a query made through the other. Koin is stopped after
 * the test so that the next Robolectric run can start its own context.
 */
package com.ly.scan.virtuoso

import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.docs.waitFor
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.ly.scan.virtuoso.vm.DSMainViewModelSup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * File records through the view models that DSMyApplication's Koin modules build, as the screens
 * use them: call, then observe the swapped LiveData.
 */
@RunWith(RobolectricTestRunner::class)
class FileRecordTest {

    /**
     * Koin's global context outlives a test, so it is stopped here before the next test starts a
     * new one.
     */
    @After
    fun tearDown() = stopKoin()

    private fun bean(title: String, time: Long) = FileDaoBean().apply {
        this.title = title
        images = "[\"/a.png\"]"
        creatTime = time
        type = 1
    }

    @Test
    fun insertUpdateQueryDelete() {
        val main = GlobalContext.get().get<DSMainViewModelSup>()
        val camera = GlobalContext.get().get<DSCameraViewModel>()

        // the row-id keys answer through id, the others through status
        main.insertFile(bean("first", 1L), "save_id_insert")
        // waitFor returns the first non-null value, so this is the id the insert reported; it is
        // narrowed with toInt for the lookups below.
        val id = waitFor { main.id.value }
        main.insertFile(bean("second", 2L), "save_insert")
        assertEquals("save_insert", waitFor { main.status.value })

        camera.queryFileList()
        // The assertion expects newest first: second has creatTime 2 and first has 1, so the
        // titles come back as [second, first].
        assertEquals(listOf("second", "first"), waitFor { camera.fileList.value }.map { it.title })

        camera.queryFile(id.toInt())
        val row = waitFor { camera.fileBean.value }
        // The row read through the camera model is changed in place and written back; the read
        // through main below checks that both fields reached storage.
        row.title = "renamed"
        row.isFolder = true
        camera.updateFile(row, "rename")
        assertEquals("rename", waitFor { camera.status.value })
        main.queryFile(id.toInt())
        val updated = waitFor { main.fileBean.value }
        assertEquals("renamed", updated.title)
        assertTrue(updated.isFolder)

        main.deleteFile(updated, "delete")
        assertEquals("delete", waitFor { main.status.value })
        main.queryFileList()
        // After the delete only the record titled second remains.
        assertEquals(listOf("second"), waitFor { main.fileList.value }.map { it.title })
    }
}
