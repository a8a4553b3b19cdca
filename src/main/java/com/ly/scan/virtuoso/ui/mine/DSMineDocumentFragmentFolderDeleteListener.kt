/*
 * Runs after the delete choice from DSMineDocumentFragmentFolderMenuListener is confirmed.
 * parent.parent.fragment walks from the menu listener through the child-click handler to the
 * fragment, and parent.position is the tapped row.
 */
package com.ly.scan.virtuoso.ui.mine

import com.google.gson.Gson
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS

/**
 * Runs the folder deletion after the user confirms.
 */
class DSMineDocumentFragmentFolderDeleteListener(val parent : DSMineDocumentFragmentFolderMenuListener) : CommonTipDialogDS.OnClickListen {
    override fun onClickConfrim() {
        // The folder menu is closed before the progress dialog appears.
        parent.parent.fragment.moreFoldDialog?.dismiss()
        parent.parent.fragment.showProgressDialog()
        // Level 0 deletes the folder's own record. Level 1 removes the entry from childDatas and
        // saves the rewritten fileDaoBeans JSON of the open folder. Any other level only shows
        // progress.
        if (parent.parent.fragment.level == 0) {
            // This only asks the view model to delete the record. The row leaves datas later, in
            // the observer.
            parent.parent.fragment.mViewModel.deleteFile(parent.parent.fragment.datas[parent.position], "complate_delete_fold")
        } else if (parent.parent.fragment.level == 1) {
            val gson = Gson()
            // The entry is removed before serialising so the saved JSON no longer holds it.
            parent.parent.fragment.childDatas.removeAt(parent.position)
            // positon indexes the open folder in datas, while position indexes childDatas. For
            // example, deleting child 1 inside the folder at datas[2] removes childDatas[1] and
            // rewrites datas[2].fileDaoBeans.
            parent.parent.fragment.datas[parent.parent.fragment.positon].fileDaoBeans = gson.toJson(parent.parent.fragment.childDatas)
            parent.parent.fragment.mViewModel.updateFile(parent.parent.fragment.datas[parent.parent.fragment.positon], "complate_udapte_fold")
        }
        // The result arrives later through status. The observer then updates the list.
        parent.parent.fragment.mViewModel.status.observe(parent.parent.fragment, DSMineDocumentFragmentFolderDeleteObserver(this))
    }

}
