/*
 * Opens scan_file.db at schema version 1 and hands out one shared FileDao. getInstance builds the
 * single helper from DSMyApplication.CONTEXT, so the Application must have started first.
 */
package com.ly.scan.virtuoso.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ly.scan.virtuoso.app.DSMyApplication

/**
 * The app's SQLite database: one table of [FileDaoBean] rows.
 */
class AppDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "scan_file.db", null, 1) {

    /**
     * Created together with the helper. The database file itself opens on the first
     * readableDatabase or writableDatabase call.
     */
    private val fileDao = FileDao(this)

    fun FileDao(): FileDao = fileDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE file (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, images TEXT, " +
                "fileDaoBeans TEXT, folder INTEGER NOT NULL, choose INTEGER NOT NULL, type INTEGER NOT NULL, " +
                "cardType TEXT, creatTime INTEGER, updateTime INTEGER, level INTEGER NOT NULL)"
        )
    }

    /**
     * Runs nothing, so a higher version number leaves the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            // Checked again inside the lock, so two threads that both pass the first check still
            // build only one helper.
            instance ?: AppDatabase(DSMyApplication.CONTEXT).also { instance = it }
        }
    }
}
