/*
 * Compares two FileDaoBean records by updateTime alone, so records with the same time compare as
 * 0.
 */
package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import java.util.Comparator

/**
 * Ascending by updateTime. compareValues puts null before any value.
 */
class DSMineDocumentFragmentUpdateTimeComparator : Comparator<FileDaoBean> {
    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {
        return compareValues(o1.updateTime, o2.updateTime)
    }
}
