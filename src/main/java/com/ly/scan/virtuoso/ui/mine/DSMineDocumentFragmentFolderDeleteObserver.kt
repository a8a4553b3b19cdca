/*
 * Finishes a folder deletion once the view model reports its tag. It closes the progress dialog,
 * drops the row at level 0 and redraws the list. parent.parent is the menu listener that holds the
 * row position and the adapter.
 */
package com.ly.scan.virtuoso.ui.mine

import androidx.lifecycle.Observer

class DSMineDocumentFragmentFolderDeleteObserver(val parent  : DSMineDocumentFragmentFolderDeleteListener) :
    Observer<String> {
    override fun onChanged(t: String?) {
        // Only the two folder result tags are handled. Other status values are ignored.
        if (t == "complate_delete_fold" || t == "complate_udapte_fold") {
            if (parent.parent.parent.fragment.progressDialog != null)
                parent.parent.parent.fragment.progressDialog?.dismiss()
            // At level 1 the entry already left childDatas before saving, so only level 0 removes
            // a row here.
            if (parent.parent.parent.fragment.level == 0)
                parent.parent.parent.fragment.datas.removeAt(parent.parent.position)
            // The whole list is redrawn at both levels.
            parent.parent.adapter.notifyDataSetChanged()
        }
    }
}
