package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import java.util.Comparator

/**
 * Ascending by creatTime. compareValues puts null before any value. A T that is not a FileDaoBean
 * throws ClassCastException.
 */
class DSMineDocumentFragmentSortComparator2<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FileDaoBean).creatTime, (o2 as FileDaoBean).creatTime)
    }

}
