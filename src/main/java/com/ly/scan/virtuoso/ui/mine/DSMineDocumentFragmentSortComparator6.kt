package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.ext.getPinYin
import java.util.Comparator

/**
 * Orders titles by their getPinYin() form, so Chinese titles sort by reading, not by code point.
 */
class DSMineDocumentFragmentSortComparator6<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileDaoBean).title.getPinYin(), (o2 as FileDaoBean).title.getPinYin())
    }
}
