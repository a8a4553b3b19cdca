/*
 * Lets the user walk the saved folders two levels deep and reports the chosen place. Records
 * arrive through the view model's fileList, and each arrival resets the dialog to the home level.
 * At home, the list shows the folders among datas. Tapping one decodes its fileDaoBeans into
 * childDatasAll and shows that folder's folders. Tapping one of those decodes its children into
 * childTwoDatasAll and shows an empty list. Back climbs one level, or closes at home; sure sends
 * the current state to the listener and closes.
 */
package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.vm.DSCameraViewModel

/**
 * Picks where a scan is saved: the documents home (level 0), a folder (1) or one of its folders (2).
 */
class FileButtomDialogDS(val mContext: Context, private val viewModel: DSCameraViewModel) : BaseDialogFragment() {

    interface OnSelectSaveListener {
        /**
         * angle: id of the top-level folder saved into (0 at home); mdatas: the top-level records;
         * npositon: the folder's index in mdatas; mchildPositon: the sub-folder's index among the
         * folder's folders; mchildDatasAll / mchildTwoDatasAll: the children of folder / sub-folder.
         */
        fun save(
            angle: Int, mdatas: MutableList<FileDaoBean>,
            nlevel: Int, npositon: Int, mchildPositon: Int,
            mchildDatasAll: MutableList<FileDaoBean>,
            mchildTwoDatasAll: MutableList<FileDaoBean>
        )
    }

    private var listener: OnSelectSaveListener? = null
    /**
     * Holds every top-level record, files and folders alike; the home list shows only its folders.
     */
    private var datas: MutableList<FileDaoBean> = ArrayList()
    private var childDatasAll: MutableList<FileDaoBean> = ArrayList()
    private var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList()
    private var level = 0
    /**
     * An index into datas, not into the shown list. For example, datas [file, folder A, folder B]
     * shows rows A and B, and tapping B gives 2.
     */
    private var positon = 0
    /**
     * An index among folders(childDatasAll), the rows shown at level 1, which showLevel reads back
     * for the path.
     */
    private var childPositon = 0
    private var tvPath: TextView? = null
    private val adapter = FolderAdapter()

    fun setOnSelectSaveListener(listener: OnSelectSaveListener) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        tvPath = view.findViewById(R.id.tv_path)
        val rvFolder = view.findViewById<RecyclerView>(R.id.rv_folder)
        rvFolder.layoutManager = LinearLayoutManager(mContext)
        rvFolder.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            if (level == 0) {
                // indexOf finds the tapped object itself, because FileDaoBean keeps identity
                // equality and the shown rows are datas' own objects.
                positon = datas.indexOf(adapter.data[position])
                childDatasAll = children(datas[positon])
                level = 1
            } else if (level == 1) {
                childPositon = position
                childTwoDatasAll = children(adapter.data[position])
                level = 2
            }
            showLevel()
        }
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            if (level > 0) {
                // Positions and children are kept, so going from level 2 back to level 1 redraws
                // the same folder.
                level--
                showLevel()
            } else {
                dismiss()
            }
        }
        view.findViewById<View>(R.id.tv_sure).setOnClickListener {
            // At levels 1 and 2, the first argument is the top folder's id, not the sub-folder's.
            listener?.save(
                if (level == 0) 0 else datas[positon].id, datas, level, positon, childPositon,
                childDatasAll, childTwoDatasAll
            )
            dismiss()
        }
        // Tied to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.fileList.observe(viewLifecycleOwner, Observer {
            datas = ArrayList(it)
            level = 0
            showLevel()
        })
        viewModel.queryFileList()
    }

    private fun showLevel() {
        tvPath?.text = when (level) {
            0 -> "文档首页"
            1 -> datas[positon].title
            else -> folders(childDatasAll)[childPositon].title
        }
        // Level 2 shows an empty list, so no tap can go deeper.
        adapter.setNewInstance(
            when (level) {
                0 -> folders(datas)
                1 -> folders(childDatasAll)
                else -> ArrayList()
            }
        )
    }

    private fun folders(list: List<FileDaoBean>): MutableList<FileDaoBean> = list.filter { it.isFolder }.toMutableList()

    /**
     * A TypeToken keeps the list's element type for Gson; null or empty JSON gives an empty list.
     */
    private fun children(folder: FileDaoBean): MutableList<FileDaoBean> =
        if (folder.fileDaoBeans.isNullOrEmpty()) ArrayList()
        else Gson().fromJson(folder.fileDaoBeans, object : TypeToken<MutableList<FileDaoBean>>() {}.type)

    private class FolderAdapter : BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.dd_item_save_folder) {
        override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
            holder.setText(R.id.tv_name, item.title)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_file_buttom_ds

    override fun dismissDialog() {
        tvPath = null
    }
}
