/*
 * Maps FileDaoBean objects to rows of the file table and back. Every call runs on Dispatchers.IO,
 * so callers may suspend from the main thread. All reads go through query, which returns rows with
 * the newest creatTime first. toValues and fromCursor must use the same column names as the table
 * AppDatabase creates.
 */
package com.ly.scan.virtuoso.dao

import android.content.ContentValues
import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads and writes [FileDaoBean] rows, off the main thread.
 */
class FileDao(private val helper: AppDatabase) {

    suspend fun insertFile(fileDaoBean: FileDaoBean): Long = withContext(Dispatchers.IO) {
        // Returns the new row id, and throws SQLException when the insert fails.
        helper.writableDatabase.insertOrThrow("file", null, toValues(fileDaoBean))
    }

    suspend fun updateFile(fileDaoBean: FileDaoBean) {
        withContext(Dispatchers.IO) {
            // Matches by id. A bean still at id 0 matches no row, since AUTOINCREMENT ids start at
            // 1.
            helper.writableDatabase.update("file", toValues(fileDaoBean), "id = ?", arrayOf(fileDaoBean.id.toString()))
        }
    }

    suspend fun deleteFile(fileDaoBean: FileDaoBean) {
        withContext(Dispatchers.IO) {
            helper.writableDatabase.delete("file", "id = ?", arrayOf(fileDaoBean.id.toString()))
        }
    }

    /**
     * first throws NoSuchElementException when no row has that id.
     */
    suspend fun queryFile(id: Int): FileDaoBean =
        query("id = ?", arrayOf(id.toString())).first()

    suspend fun queryFileTile(title: String): List<FileDaoBean> =
        query("title = ?", arrayOf(title))

    suspend fun queryFileAll(): List<FileDaoBean> = query(null, null)

    private suspend fun query(selection: String?, args: Array<String>?): List<FileDaoBean> =
        withContext(Dispatchers.IO) {
            // Null columns select every column. DESC puts rows with a null creatTime last, since
            // SQLite sorts NULL as the smallest value.
            helper.readableDatabase.query("file", null, selection, args, null, null, "creatTime DESC")
                .use { cursor ->
                    val list = ArrayList<FileDaoBean>()
                    // Runs inside use, which closes the cursor even when reading a row throws.
                    while (cursor.moveToNext()) list.add(fromCursor(cursor))
                    list
                }
        }

    private fun toValues(bean: FileDaoBean) = ContentValues().apply {
        // id 0 is a new row: SQLite then gives it the next id
        if (bean.id != 0) put("id", bean.id)
        put("title", bean.title)
        put("images", bean.images)
        put("fileDaoBeans", bean.fileDaoBeans)
        // Booleans are stored as 1 or 0, and fromCursor turns any non-zero value back into true.
        put("folder", bean.isFolder)
        put("choose", bean.isChoose)
        put("type", bean.type)
        put("cardType", bean.cardType)
        put("creatTime", bean.creatTime)
        put("updateTime", bean.updateTime)
        put("level", bean.level)
    }

    private fun fromCursor(cursor: Cursor) = FileDaoBean().apply {
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        // getLong would give 0 for NULL, so this check keeps a missing time as null.
        fun long(name: String) = if (cursor.isNull(column(name))) null else cursor.getLong(column(name))
        id = cursor.getInt(column("id"))
        title = cursor.getString(column("title"))
        images = cursor.getString(column("images"))
        fileDaoBeans = cursor.getString(column("fileDaoBeans"))
        isFolder = cursor.getInt(column("folder")) != 0
        isChoose = cursor.getInt(column("choose")) != 0
        type = cursor.getInt(column("type"))
        cardType = cursor.getString(column("cardType"))
        creatTime = long("creatTime")
        updateTime = long("updateTime")
        level = cursor.getInt(column("level"))
    }
}
