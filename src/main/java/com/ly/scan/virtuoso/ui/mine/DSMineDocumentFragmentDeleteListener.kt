/*
 * Deletes the chosen entries that are not folders from the fragment's current list once the user
 * confirms, then refreshes the list and resets the bars when the view model reports completion. At
 * level 0 each entry is deleted directly. At levels 1 and 2 the nested list is serialized back to
 * JSON in its parent entries, and the top-level entry at positon is saved as an update.
 */
package com.ly.scan.virtuoso.ui.mine

import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import android.widget.LinearLayout

class DSMineDocumentFragmentDeleteListener(private val outer: DSMineDocumentFragmentDeleteClickListener): CommonTipDialogDS.OnClickListen {
    /**
     * Read through the click listener, so both always use the same fragment.
     */
    private val fragment: DSMineDocumentFragment
        get() = outer.fragment

    override fun onClickConfrim() {
        if (fragment.getDatas() != null && fragment.getDatas().size > 0) {
            // Walks from the end so that removing index i leaves lower indices in place; with
            // chosen items at 1 and 3, removing 3 first keeps item 1 at index 1.
            for (i in fragment.getDatas().size - 1 downTo 0) {
                if (fragment.getDatas().get(i).isChoose&&fragment.getDatas().get(i).isFolder==false) {
                    // Because the loop starts at the last index, the progress dialog appears only
                    // when the last entry is itself chosen.
                    if(i==fragment.getDatas().size - 1) {
                        fragment.showProgressDialog()
                    }
                    if (fragment.level == 0) {
                        fragment.mViewModel.deleteFile(fragment.datas.get(i), "complate_deleta_fifle")
                        fragment.datas.remove(fragment.datas.get(i))
                    } else if (fragment.level == 1) {
                        var gson = Gson()
                        fragment.childDatas.remove(fragment.childDatas.get(i))
                        // The parent entry stores its children as a JSON string, so the whole
                        // child list is rewritten after each removal.
                        fragment.datas[fragment.positon].fileDaoBeans = gson.toJson(fragment.childDatas)
                        fragment.mViewModel.updateFile(fragment.datas[fragment.positon], "complate_udapte_fifle")
                    } else if (fragment.level == 2) {
                        var gson = Gson()
                        fragment.childTwoDatas.remove(fragment.childTwoDatas.get(i))
                        // At level 2 the grandchild list is written into its child entry first,
                        // then the child list into the top-level entry, so both layers reflect the
                        // removal.
                        fragment.childDatas[fragment.childPositon].fileDaoBeans = gson.toJson(fragment.childTwoDatas)
                        fragment.datas[fragment.positon].fileDaoBeans = gson.toJson(fragment.childDatas)
                        fragment.mViewModel.updateFile(fragment.datas[fragment.positon], "complate_udapte_fifle")
                    }
                    // Both the delete and update status keys trigger the same UI reset and close
                    // the progress dialog.
                    fragment.mViewModel.status.observe(fragment, Observer<String> { status ->
                        if (status != null) {
                            if (status.equals("complate_deleta_fifle") ||status.equals("complate_udapte_fifle")) {
                                fragment.mAdapter.notifyDataSetChanged()
                                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                                fragment.progressDialog?.dismiss()
                            }
                        }
                    })
                }
            }
        }
    }
}
