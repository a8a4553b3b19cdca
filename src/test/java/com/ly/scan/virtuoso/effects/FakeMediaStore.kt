package com.ly.scan.virtuoso.effects

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/** The device's image index for tests: rows of _data paths, in insertion order. */
class FakeMediaStore : ContentProvider() {
    val rows = mutableListOf<ContentValues>()

    fun add(vararg paths: String) = paths.forEach { rows += ContentValues().apply { put(MediaStore.Images.Media.DATA, it) } }

    fun paths() = rows.map { it.getAsString(MediaStore.Images.Media.DATA) }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths().forEach { addRow(arrayOf(it)) } }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += ContentValues(values)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
