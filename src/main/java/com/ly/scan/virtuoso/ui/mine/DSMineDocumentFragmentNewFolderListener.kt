/*
 * Creates a folder named by the dialog text once the user confirms. At level 0 the folder becomes
 * its own database record and joins datas when the view model reports its id. At level 1 it exists
 * only as an entry in the open folder's JSON, and that parent record is updated. Other levels
 * create nothing. In both cases the list is redrawn after the asynchronous result.
 */
package com.ly.scan.virtuoso.ui.mine

import android.annotation.SuppressLint

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dialog.EditContentDialogDS

class DSMineDocumentFragmentNewFolderListener(val parent : DSMineDocumentFragmentNewFolderClickListener) : EditContentDialogDS.OnClickListen {
    @SuppressLint("SuspiciousIndentation")
    override fun onClickConfrim(content: String) {
        // Level 0 creates a folder record of its own. Level 1 stores the folder inside the open
        // folder's fileDaoBeans JSON instead.
        if (parent.fragment.level == 0) {
            val photoDaoBean = FileDaoBean()
            photoDaoBean.isFolder = true
            photoDaoBean.title = content
            photoDaoBean.creatTime = System.currentTimeMillis()
            photoDaoBean.level = 0
            // The insert is tagged "complate_insert_flod". The id arrives through a separate
            // LiveData, not through status.
            parent.fragment.mViewModel.insertFile(photoDaoBean, "complate_insert_flod")
            // The new id arrives asynchronously. The bean joins datas only once it has its
            // database id.
            parent.fragment.mViewModel.id.observe(
                parent.fragment,
                Observer {
                    // The reported id is narrowed with toInt before it is stored on the bean.
                    photoDaoBean.id = it.toInt()
                    // New folders go at the end when isInvertSord is false, and at the front when
                    // it is true.
                    if (!parent.fragment.isInvertSord)
                        parent.fragment.datas.add(photoDaoBean)
                    else parent.fragment.datas.add(0, photoDaoBean)
                    parent.fragment.datas
                    parent.fragment.mAdapter.notifyDataSetChanged()
                })
        } else if (parent.fragment.level == 1) {
            val bean = FileDaoBean()
            bean.isFolder = true
            bean.title = content
            bean.creatTime = System.currentTimeMillis()
            // The level value is stored on the bean and copied into the JSON along with it.
            bean.level = 1
            // Added before serialising so the saved JSON includes the new folder.
            if (!parent.fragment.isInvertSord)
                parent.fragment.childDatas.add(bean)
            else parent.fragment.childDatas.add(0, bean)
            val gson = Gson()
            // positon is the open folder's index in datas. For example, with the folder at
            // datas[3] holding [x] and isInvertSord false, adding Y writes [x, Y] into
            // datas[3].fileDaoBeans.
            parent.fragment.datas[parent.fragment.positon].fileDaoBeans = gson.toJson(parent.fragment.childDatas)
            // This tag differs from the "complate_udapte_fold" that
            // DSMineDocumentFragmentFolderDeleteObserver checks, so that observer ignores this
            // save.
            parent.fragment.mViewModel.updateFile(parent.fragment.datas[parent.fragment.positon], "complate_update_fold")
            // The list refreshes only after the update tag reports the save finished.
            parent.fragment.mViewModel.status.observe(parent.fragment, Observer {
                if (it == "complate_update_fold") {
                    parent.fragment.datas
                    parent.fragment.mAdapter.notifyDataSetChanged()
                }
            })
        }

    }

}
