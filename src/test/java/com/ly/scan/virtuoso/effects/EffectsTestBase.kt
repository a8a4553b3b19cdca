/*
 * Shared fixture for the effect and tool tests: a FakeMediaStore registered as the media provider,
 * the server from startStandIn, and helpers to run the main looper and make pictures.
 * FakeMediaStore keeps rows of _data paths in memory; query returns all of them in insertion
 * order, and insert appends a row or throws while full is set. startStandIns creates a new store
 * and server for each test, and tearDown stops the server and Koin so the next test can start them
 * again. Native graphics mode makes bitmaps really encode and decode, which width() and the
 * header-byte checks rely on.
 */
package com.ly.scan.virtuoso.effects

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import com.ly.scan.virtuoso.standin.StandInServer
import com.ly.scan.virtuoso.startStandIn
import com.ly.scan.virtuoso.stopStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** The device's image index for tests: rows of _data paths, in insertion order. */
class FakeMediaStore : ContentProvider() {
    /**
     * Public so tests can seed and inspect rows directly, not only through the provider.
     */
    val rows = mutableListOf<ContentValues>()
    var full = false // inserts throw, as a full or failing store does
    /**
     * Only the Media.DATA column is stored, which is all query returns.
     */
    fun add(vararg paths: String) = paths.forEach { rows += ContentValues().apply { put(Media.DATA, it) } }
    fun paths(): List<String> = rows.map { it.getAsString(Media.DATA) }
    override fun onCreate() = true
    /**
     * Projection, selection, arguments and sort order are ignored: every query returns all paths
     * in insertion order, so a screen wanting newest first must reverse them.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(arrayOf(Media.DATA)).apply { paths().forEach { addRow(arrayOf(it)) } }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // check throws IllegalStateException before anything is added, so a failed insert leaves
        // rows unchanged.
        check(!full) { "store full" }
        // Copied, so later changes the caller makes to its ContentValues do not reach the stored
        // row.
        rows += ContentValues(values)
        // The id is the new row count; for example, the first insert returns the given uri with /1
        // appended.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * getType, delete and update do nothing and report no rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** A fake MediaStore and the stand-in server (the app's client pointed at it) for every test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class EffectsTestBase {
    /**
     * JUnit builds a new instance for every test, so this is the current test's application.
     */
    protected val app = RuntimeEnvironment.getApplication()
    protected lateinit var media: FakeMediaStore
    private lateinit var server: StandInServer

    @Before
    fun startStandIns() {
        // "media" is the MediaStore authority, so the app's gallery queries and inserts reach this
        // fake.
        media = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        server = startStandIn()
    }

    @After
    fun tearDown() {
        server.stopStandIn()
        stopKoin()
    }

    /** Runs what is due on the main thread, past DSRxUtils' repeat-click window (and [millis] more). */
    protected fun idle(millis: Long = 0) {
        // The extra 600 ms keeps clicks made right after idle() from being dropped as repeats; for
        // example, idle(1000) moves the clock 1.6 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis + 600))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to ten wall-clock seconds, idling the main looper between checks so results
     * posted from background threads are run. done() is called repeatedly and must have no side
     * effects, and the final assertTrue turns a timeout into a failure.
     */
    protected fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** A 40x30 picture in the app's files. */
    protected fun image(name: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) =
        File(app.filesDir, name).apply {
            // Solid red at 40x30; the size is what width checks compare against.
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            // Quality 90 matters only for lossy formats such as JPEG; PNG ignores it.
            outputStream().use { bitmap.compress(format, 90, it) }
        }

    /**
     * Decodes the whole file to read its width; it throws when the file does not decode.
     */
    protected fun width(file: File) = file.inputStream().use { BitmapFactory.decodeStream(it) }.width
}
