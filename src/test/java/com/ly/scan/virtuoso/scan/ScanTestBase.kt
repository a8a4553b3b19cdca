/*
 * Shared Robolectric base for the scan tests. It writes test pictures into the app cache, opens
 * activities with extras, reads and writes the Room file records, fakes the device media store and
 * drives the main looper. Native graphics mode lets Bitmap really encode PNGs. Koin is stopped
 * after each test and FileProvider's static roots are cleared before each one, so every test
 * starts with a fresh application.
 */
package com.ly.scan.virtuoso.scan

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.ly.scan.virtuoso.dao.AppDatabase
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.io.Serializable
import java.time.Duration

/** Pictures written to files, screens opened with extras, waiting on the main thread, guarded taps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ScanTestBase {
    protected val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stopKoinAfter() = stopKoin()

    /** FileProvider keeps the folders of the first test's app in a static cache: drop them. */
    @Before
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * The permissions are granted on the shadow application, so a test sees them only after
     * calling this.
     */
    protected fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    protected fun picture(name: String, w: Int = 40, h: Int = 30, color: Int = Color.RED): String {
        val file = File(app.cacheDir, name)
        file.outputStream().use {
            // A solid w×h bitmap is compressed at quality 100; PNG is lossless, so the file holds
            // exactly those pixels.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file.path
    }

    /**
     * The same title fills two of Photo's fields, and the paths become a mutable copy of the
     * varargs.
     */
    protected fun photo(vararg paths: String, title: String = "文档扫描") = Photo(paths.toMutableList(), title, title, "", 0, 1L)

    protected inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, T::class.java)
        // A Photo goes through the putExtra overload its own type selects. Any other value is cast
        // to Serializable, which throws ClassCastException for a value that is not serializable.
        extras.forEach { (k, v) ->
            if (v is Photo) intent.putExtra(k, v) else intent.putExtra(k, v as Serializable)
        }
        // setup() runs create, start, resume and visible, so the returned screen is ready for
        // taps.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The device's pictures: [paths], a new cursor per query; keeps what is inserted. */
    class FakeMediaStore(private val paths: List<String>) : ContentProvider() {
        val inserted = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Each query builds a new cursor with one DATA row per path, so closing one cursor never
         * affects the next query.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserted += values!!
            // The returned uri ends in the running count, so the first insert gets /1 and the
            // second /2.
            return Uri.withAppendedPath(uri, inserted.size.toString())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Registered under MediaStore.AUTHORITY, so the app's resolver queries and inserts reach this
     * fake.
     */
    protected fun mediaStore(vararg paths: String) =
        FakeMediaStore(paths.toList()).also { ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, it) }

    protected fun records(): List<FileDaoBean> = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }

    /**
     * insertFile returns the new row id as a Long, which is narrowed to Int for comparison with
     * int intent extras.
     */
    protected fun insert(bean: FileDaoBean): Int = runBlocking { AppDatabase.getInstance().FileDao().insertFile(bean).toInt() }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun <T> waitFor(read: () -> T?): T {
        // Polls for at most ten seconds of wall time. Each round idles the main looper, and a 10
        // ms sleep lets background work progress. The first non-null read is returned.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing came")
    }

    /** A tap past the 500 ms guard of DSRxUtils.doubleClick. */
    protected fun View.tap() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        performClick()
        idle()
    }
}
