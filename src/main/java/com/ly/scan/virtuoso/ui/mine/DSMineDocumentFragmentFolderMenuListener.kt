/*
 * Acts on the folder more-menu choice for the row this listener was built with. Id 0 asks the
 * fragment to rename that row. Id 2 opens a shared confirm dialog whose confirm runs
 * DSMineDocumentFragmentFolderDeleteListener. parent is the child-click handler, reached here for
 * its fragment.
 */
package com.ly.scan.virtuoso.ui.mine

import com.chad.library.adapter.base.BaseQuickAdapter

import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.MoreFoldDialogDS

/**
 * Handles the folder menu choice for the row at position. Ids other than 0 and 2 do nothing.
 */
class DSMineDocumentFragmentFolderMenuListener(val parent : DSMineDocumentFragmentItemChildClickListener,val position: Int, val adapter: BaseQuickAdapter<*, *>) : MoreFoldDialogDS.OnSelectSaveListener {
    override fun save(id: Int) {
        when(id){
            0 ->{//重命名
                // reName receives the row index and the tag "renmae_fold" exactly as written.
                parent.fragment.reName(position,"renmae_fold")
            }
            2 ->{//删除
                if (parent.fragment.commonTipDialog == null)
                    // Built once with its text, then kept on the fragment for later deletions.
                    parent.fragment.commonTipDialog = CommonTipDialogDS(parent.fragment.requireActivity(),"温馨提示","确定删除该文件夹吗？",true)
                // The listener is reset each time so the deletion targets this row.
                parent.fragment.commonTipDialog!!.setConfirmListen(DSMineDocumentFragmentFolderDeleteListener(this))
                parent.fragment.commonTipDialog!!.show()
                // The dialog instance is shared through the fragment, so its text is set again
                // after show.
                parent.fragment.commonTipDialog!!.setType("确定删除该文件夹吗？")
                parent.fragment.commonTipDialog!!.setTitle("温馨提示")
            }
        }
    }

}
