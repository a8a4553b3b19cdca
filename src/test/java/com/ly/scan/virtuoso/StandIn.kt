/*
 * Helpers that point the app's API host at a local server or at nothing, and that make test
 * images. The host travels through the system property named by API_HOST_PROPERTY, so it has to be
 * set before the app makes requests and cleared or restored afterwards. startStandIn and
 * stopStandIn are used as a pair around each test.
 */
package com.ly.scan.virtuoso

import android.graphics.Bitmap
import android.graphics.Color
import com.ly.scan.virtuoso.api.API_HOST_PROPERTY
import com.ly.scan.virtuoso.standin.StandInServer
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.random.Random

/** Starts the stand-in server on a free port and points the app at it with ds.api.host. */
fun startStandIn(settings: Path = Paths.get(StandInServer.DEFAULT_SETTINGS)): StandInServer =
    StandInServer.start(0, settings).also { System.setProperty(API_HOST_PROPERTY, "http://127.0.0.1:${it.port()}/") }

/** Stops it and leaves the app's own hosts set again. */
fun StandInServer.stopStandIn() {
    System.clearProperty(API_HOST_PROPERTY)
    stop()
}

/** Runs [block] with the app pointed at a closed local port: nothing answers, no token can be had. */
fun <T> withoutServer(block: () -> T): T {
    val host = System.getProperty(API_HOST_PROPERTY)
    System.setProperty(API_HOST_PROPERTY, "http://127.0.0.1:1/")
    try {
        return block()
    } finally {
        // Restores the caller's value, or removes the property if there was none, so nested use
        // leaves the setting as it was found.
        if (host == null) System.clearProperty(API_HOST_PROPERTY) else System.setProperty(API_HOST_PROPERTY, host)
    }
}

/** A [w]x[h] photo of noise written to [file]: over 100 KB, so it is compressed before it goes out. */
fun noisePhoto(file: File, w: Int, h: Int): File = file.apply {
    // OR-ing with Color.BLACK sets the alpha byte to 0xFF, so every pixel is an opaque random
    // colour, which PNG cannot shrink much.
    val pixels = IntArray(w * h) { Random.nextInt() or Color.BLACK }
    outputStream().use { Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}
