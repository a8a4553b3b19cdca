package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import java.util.Comparator

/**
 * Ascending by updateTime. compareValues puts null before any value. Non-FileDaoBean arguments
 * throw ClassCastException.
 */
class DSMineDocumentFragmentSortComparator4<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileDaoBean).updateTime, (o2 as FileDaoBean).updateTime)
    }
}
