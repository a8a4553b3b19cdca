/*
 * Opens the shared sort dialog. The chosen option goes to
 * DSMineDocumentFragmentSortSelectListener, which sets the fragment's sort fields and resorts the
 * list.
 */
package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dialog.SortDialogDS
import com.ly.scan.virtuoso.util.DSRxUtils

class DSMineDocumentFragmentSortClickListener(val fragment : DSMineDocumentFragment) : DSRxUtils.OnEvent {
    override fun onEventClick() {
        if (fragment.sortDialog == null) {
            fragment.sortDialog = SortDialogDS(fragment.requireActivity())
        }
        // Replaced on every open so the selection reaches this listener and, through it, the
        // fragment.
        fragment.sortDialog!!.setOnSelectSaveListener(DSMineDocumentFragmentSortSelectListener(this))
        // showNow commits synchronously, so setDefalut below acts on an attached dialog.
        fragment.sortDialog!!.showNow(
            fragment.childFragmentManager,
            "sortDialog"
        )
        // isRefresh is passed once and then cleared, so only the first open after it was set sees
        // true.
        fragment.sortDialog!!.setDefalut(fragment.isRefresh)
        fragment.isRefresh = false
    }
}
