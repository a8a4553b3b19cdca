/*
 * Compares two FileDaoBean records by creatTime alone, so records with equal times compare as 0.
 */
package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dao.FileDaoBean
import java.util.Comparator

/**
 * Ascending by creatTime. compareValues puts null before any value.
 */
class DSMineDocumentFragmentCreatTimeComparator : Comparator<FileDaoBean> {

    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {
        return compareValues(o1.creatTime, o2.creatTime)
    }

}
