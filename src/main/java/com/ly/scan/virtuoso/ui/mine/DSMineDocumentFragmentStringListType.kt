/*
 * Subclassing TypeToken keeps the List<String> type for Gson, which erasure would otherwise lose.
 */
package com.ly.scan.virtuoso.ui.mine

import com.google.gson.reflect.TypeToken

class DSMineDocumentFragmentStringListType : TypeToken<List<String>>() {
}
