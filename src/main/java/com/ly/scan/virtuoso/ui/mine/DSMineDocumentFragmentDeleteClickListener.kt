/*
 * Handles a delete tap in the document fragment by showing the fragment's confirmation dialog,
 * whose confirm action runs the delete listener.
 */
package com.ly.scan.virtuoso.ui.mine

import android.view.View
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS

class DSMineDocumentFragmentDeleteClickListener(val fragment: DSMineDocumentFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog is built once and kept on the fragment, so later taps reuse it and only
        // replace its confirm listener.
        if (fragment.commonTipDialog == null) {
            fragment.commonTipDialog = CommonTipDialogDS(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        fragment.commonTipDialog!!.confirmListen = DSMineDocumentFragmentDeleteListener(this)
        fragment.commonTipDialog!!.show()
        fragment.commonTipDialog!!.setType("确定删除该文件吗？")
        fragment.commonTipDialog!!.setTitle("温馨提示")
    }
}
