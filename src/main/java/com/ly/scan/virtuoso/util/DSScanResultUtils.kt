/*
 * Deletes every row of the "file" table in the app database in one synchronous call with no
 * selection. It returns no count and runs on whatever thread calls it.
 */
package com.ly.scan.virtuoso.util

import com.ly.scan.virtuoso.dao.AppDatabase

object DSScanResultUtils {

    /**
     * Forgets every saved scan: all document and folder records (account cancel and consent
     * revoke clear the user's data).
     */
    @JvmStatic
    fun clearHistory() {
        AppDatabase.getInstance().writableDatabase.delete("file", null, null)
    }
}
