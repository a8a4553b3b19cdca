/*
 * Shared helpers for the documents tests: polling the main looper, building and inserting
 * FileDaoBean records, hosting the documents tab, and tapping rows and dialogs. Records are
 * written straight through AppDatabase's FileDao under runBlocking. Nested content is kept as
 * JSON: a folder's children are serialized into fileDaoBeans and a document's pages into images.
 * UI helpers idle the main looper after each action, so the effects of a click are in place before
 * the caller asserts.
 */
package com.ly.scan.virtuoso.docs

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.API_HOST_PROPERTY
import com.ly.scan.virtuoso.ui.DSMainActivity
import com.ly.scan.virtuoso.app.DSMyApplication
import com.ly.scan.virtuoso.dao.AppDatabase
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.ui.mine.DSMineDocumentFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** Runs the main looper until [read] gives a value (database and network answer on other threads). */
fun <T> waitFor(read: () -> T?): T {
    // Five seconds of real time; each round runs posted main-thread work, reads, then sleeps 10
    // ms.
    val deadline = System.currentTimeMillis() + 5_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no value")
}

/**
 * Each test has its own files folder, but FileProvider keeps the first one it saw in a static
 * cache: forget it so that shares in this test resolve.
 */
fun forgetFileProviderRoots() {
    // Reaches the private static field by reflection and empties the map in place.
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets a guarded (DSRxUtils.doubleClick) view take another click. */
fun click(view: View) {
    // Moves the shadow clock forward one second so that the double-click guard treats this tap as
    // a new one.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
    idle()
}

/** A small picture on disk, as a page. */
fun page(name: String): String {
    val file = File(DSMyApplication.CONTEXT.filesDir, "$name.png")
    // A 4x4 ARGB bitmap is enough to be a readable PNG page.
    file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

fun doc(title: String, time: Long, type: Int = 0, level: Int = 0) = FileDaoBean().apply {
    this.title = title
    // images holds a JSON array with the single page path.
    images = Gson().toJson(listOf(page(title)))
    creatTime = time
    updateTime = time
    this.type = type
    this.level = level
}

/**
 * Children are serialized whole into fileDaoBeans, so nested folders nest their JSON; level comes
 * from the caller and is not checked against the nesting.
 */
fun folder(title: String, time: Long, vararg children: FileDaoBean, level: Int = 0) = FileDaoBean().apply {
    this.title = title
    isFolder = true
    creatTime = time
    this.level = level
    fileDaoBeans = Gson().toJson(children.toList())
}

/** 文档B (newest), a folder holding a sub-folder (with 深文档) and 子文档, and 文档A (oldest). */
fun insertSample() = insert(doc("文档A", 1), folder("文件夹", 2, folder("子文件夹", 3, doc("深文档", 4, level = 2), level = 1),
    doc("子文档", 5, level = 1)), doc("文档B", 6))

fun insert(vararg beans: FileDaoBean) = runBlocking {
    // Each bean takes the row id the DAO returns, so callers can compare ids after inserting.
    beans.forEach { it.id = AppDatabase.getInstance().FileDao().insertFile(it).toInt() }
}

fun rows(): List<FileDaoBean> = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }

/**
 * Reads one level of a folder's JSON; a child folder's own children stay as JSON in its
 * fileDaoBeans.
 */
fun children(bean: FileDaoBean): List<FileDaoBean> =
    Gson().fromJson(bean.fileDaoBeans, Array<FileDaoBean>::class.java).toList()

/** The documents tab, hosted as the main screen hosts it, after its first load. */
fun hostDocuments(): DSMineDocumentFragment {
    // DSMainActivity also asks for a token and today in history: a closed local port answers them
    System.setProperty(API_HOST_PROPERTY, "http://127.0.0.1:1/")
    val activity = Robolectric.buildActivity(DSMainActivity::class.java).setup().get()
    // Tapping ll_two must bring up exactly one DSMineDocumentFragment, or single() fails.
    activity.findViewById<View>(R.id.ll_two).performClick()
    idle()
    val fragment = activity.supportFragmentManager.fragments.filterIsInstance<DSMineDocumentFragment>().single()
    // Waits for the fragment's first file list, then idles once more so the adapter shows it.
    waitFor { fragment.mViewModel.fileList.value }
    idle()
    return fragment
}

/** Row [i] of a list, laid out so that its views can be tapped. */
fun row(list: RecyclerView, i: Int): View {
    // An exact 1080x4000 measure and layout make the RecyclerView create holders for its rows; a
    // row that does not fit has no holder and fails the !!.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/**
 * Reads from the dialog shown most recently, so call it right after the action that opens one.
 */
fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

fun tapDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    idle()
}

/** Types [text] into the open edit dialog and confirms. */
fun confirmEdit(text: String) {
    ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText(text)
    tapDialog(R.id.tv_sure)
}

/** Runs the main looper until [holds]. */
fun waitUntil(holds: () -> Boolean) = waitFor { if (holds()) true else null }
