/*
 * Captures the full List<FileDaoBean> type so Gson can turn a JSON array into that list despite
 * erasure.
 */
package com.ly.scan.virtuoso.ui.mine

import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.dao.FileDaoBean

class DSMineDocumentFragmentFileListType : TypeToken<List<FileDaoBean>>() {
}
