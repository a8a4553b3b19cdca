/*
 * Compares FileDaoBean records by the getPinYin() form of title as plain strings through
 * compareValues. Two titles with the same form compare as 0 even when the titles differ.
 */
package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.ext.getPinYin
import java.util.Comparator

/**
 * Orders titles by their getPinYin() form, so Chinese titles sort by reading, not by code point.
 */
class DSMineDocumentFragmentTitleComparator : Comparator<FileDaoBean> {
    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {
        return compareValues(o1.title.getPinYin(), o2.title.getPinYin())
    }
}
