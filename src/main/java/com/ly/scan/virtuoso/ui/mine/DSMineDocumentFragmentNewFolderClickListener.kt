/*
 * Opens the name dialog for a new folder. Confirming runs DSMineDocumentFragmentNewFolderListener,
 * which creates the folder at the fragment's current level.
 */
package com.ly.scan.virtuoso.ui.mine

import android.view.View

import com.ly.scan.virtuoso.dialog.EditContentDialogDS

/**
 * Opens the new-folder name dialog. It is created once and reused.
 */
class DSMineDocumentFragmentNewFolderClickListener(val fragment : DSMineDocumentFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.editContentDialog == null)
            fragment.editContentDialog = EditContentDialogDS(fragment.requireActivity(),"新建文件夹","新建文件夹")
        // Re-attached on every click, replacing the previous listener on the shared dialog.
        fragment.editContentDialog!!.setConfirmListen(DSMineDocumentFragmentNewFolderListener(this))
        fragment.editContentDialog!!.show()
        // Called after show, so the reused dialog is reset to the default title and an empty third
        // value.
        fragment.editContentDialog!!.setContent("新建文件夹","新建文件夹","")
    }
}
