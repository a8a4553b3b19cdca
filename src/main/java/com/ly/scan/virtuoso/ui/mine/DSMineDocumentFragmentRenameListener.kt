/*
 * Applies a new title from the edit dialog to an entry at the fragment's current level, stamps its
 * update time and saves it through the view model. The even string selects folder or file handling
 * before the save and is also passed to updateFile as the status key the observer waits for.
 * Nested levels are saved by serializing child lists into their parents' JSON field and updating
 * the top-level entry.
 */
package com.ly.scan.virtuoso.ui.mine

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.EditContentDialogDS

class DSMineDocumentFragmentRenameListener(private val fragment: DSMineDocumentFragment, private val even: String, private val mpositon: Int) : EditContentDialogDS.OnClickListen {
    override fun onClickConfrim(content: String) {
        // i starts as the open parent's index so nested renames save the top-level entry; level 0
        // replaces it with mpositon.
        var i = fragment.positon
        if (even.equals("renmae_fold")) {
            fragment.moreFoldDialog?.dismiss()
            fragment.showProgressDialog()
        } else if (even.equals("renmae_fifle")) {
            // For a file rename the progress dialog is shown only when positon is 0.
            if (i == 0) {
                fragment.showProgressDialog()
            }
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            fragment.mAdapter.updateAllItems(false)
        }
        if (fragment.level == 0) {
            i = mpositon
            fragment.getDatas().get(mpositon).title = content
            fragment.getDatas().get(mpositon).updateTime = System.currentTimeMillis()
        } else if (fragment.level == 1) {
            fragment.getDatas().get(mpositon).title = content
            fragment.getDatas().get(mpositon).updateTime = System.currentTimeMillis()
            var gson = Gson()
            // The edited child lives inside childDatas, so re-serializing that list carries the
            // new title into the parent entry.
            fragment.datas[fragment.positon].fileDaoBeans = gson.toJson(fragment.childDatas)
        } else if (fragment.level == 2) {
            fragment.getDatas().get(mpositon).title = content
            fragment.getDatas().get(mpositon).updateTime = System.currentTimeMillis()
            var gson = Gson()
            // Grandchild list goes into its child entry first, then the child list into the
            // top-level entry, so the saved JSON holds the new title.
            fragment.childDatas[fragment.childPositon].fileDaoBeans = gson.toJson(fragment.childTwoDatas)
            fragment.datas[fragment.positon].fileDaoBeans = gson.toJson(fragment.childDatas)
        }
        fragment.mViewModel.updateFile(fragment.datas[i], even)
        fragment.mViewModel.status.observe(fragment, Observer<String> { status ->
            if (status != null) {
                // On either rename key, progress is dismissed and only the renamed row at mpositon
                // is redrawn.
                if (status.equals("renmae_fifle") || status.equals("renmae_fold")) {
                    fragment.progressDialog?.dismiss()
                    fragment.getDatas()
                    fragment.mAdapter.notifyItemChanged(mpositon)
                }
            }
        })
    }
}
