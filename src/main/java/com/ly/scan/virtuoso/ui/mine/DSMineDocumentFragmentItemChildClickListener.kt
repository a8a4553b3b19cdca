/*
 * Handles taps on two child views of a document row. The more icon opens the shared folder menu
 * for that row. The choose icon toggles the row's selection, then counts the selected non-folder
 * entries to decide whether rename shows and which top and bottom bars are visible. All dialogs,
 * list data and views belong to the fragment.
 */
package com.ly.scan.virtuoso.ui.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.MoreFoldDialogDS

/**
 * Child-click handler for the document list. The fragment owns the dialogs and the list state this
 * updates.
 */
class DSMineDocumentFragmentItemChildClickListener(val fragment : DSMineDocumentFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*,*>, view: View, position: Int) {
        if (view.id == R.id.iv_fold_more){
            if (fragment.moreFoldDialog == null){
                // The dialog is built once and reused, so later taps only refresh it through
                // setContent below.
                fragment.moreFoldDialog = MoreFoldDialogDS(fragment.requireActivity(),fragment.getDatas()[position].title,fragment.getDatas()[position].fileDaoBeans)
            }
            // The listener is replaced on every tap so it carries the position just tapped.
            fragment.moreFoldDialog!!.setOnSelectSaveListener(DSMineDocumentFragmentFolderMenuListener(this, position, adapter))
            // The same tag is used on every show.
            fragment.moreFoldDialog!!.showNow(fragment.childFragmentManager,"moreFoldDialog")
            // This runs after showNow, which commits synchronously, so the reused dialog shows
            // this row's title and files.
            fragment.moreFoldDialog!!.setContent(fragment.getDatas()[position].title,fragment.getDatas()[position].fileDaoBeans)
        }
        // The two checks are independent, but a view has one id, so at most one branch runs.
        if (view.id == R.id.iv_choose_state) {
            // updateItems runs first so the count below already reflects this tap.
            fragment.mAdapter.updateItems(position)
            // count selected entries that are not folders
            var num = 0
            // Example: selecting folder A, file B and file C gives num 2, so rename hides. A
            // selection of folders only gives 0 and takes the nothing-selected branch.
            for (i in fragment.getDatas().indices) {
                if (fragment.getDatas()[i].isChoose&&!fragment.getDatas()[i].isFolder) {
                    num++
                }
            }
            // Rename is hidden once two or more non-folder items are selected. It stays visible
            // for zero or one.
            if (num >= 2){
                // view!! throws if the fragment's view is gone when the tap arrives.
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }else{
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
            }
            // With nothing selected, ly_buttom_action and ly_top_file hide and ly_top shows.
            // ly_search stays hidden in both branches.
            if (num == 0) {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            } else {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
            }
        }
    }
}
