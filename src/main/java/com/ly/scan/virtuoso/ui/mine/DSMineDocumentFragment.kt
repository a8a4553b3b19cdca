/*
 * Shows the user's saved scan records as a list up to three levels deep, with search, share,
 * rename, delete, sort and new-folder actions. Top-level records come from
 * DSCameraViewModel.queryFileList through the fileList observer into datas. Opening a folder
 * parses that record's fileDaoBeans JSON into childDatas, and opening a subfolder parses its JSON
 * into childTwoDatas. level picks which of the three lists getDatas returns, and every handler,
 * sortData and the adapter work on that list in place. onResume calls toOne, which drops nested
 * navigation and reloads from level 0.
 */
package com.ly.scan.virtuoso.ui.mine

import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSMineDocumentAdapter
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.MoreFoldDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.dialog.SortDialogDS
import com.ly.scan.virtuoso.ext.showSoftInput
import com.ly.scan.virtuoso.ui.base.DSBaseVMFragment
import com.ly.scan.virtuoso.ui.home.DSScanComplateActivity
import com.ly.scan.virtuoso.ui.zsscan.XTShareFileScan
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.ArrayList

/**
 * 描述:我的文档
 */
class DSMineDocumentFragment : DSBaseVMFragment<DSCameraViewModel>(),
    OnRefreshListener {
    /**
     * Built on first access with the host activity. The same instance is bound to rv_document in
     * initView and is rebound to whichever level list getDatas returns.
     */
    internal val mAdapter: DSMineDocumentAdapter by lazy { DSMineDocumentAdapter(requireActivity()) }
    /**
     * Created lazily in reName and reused for every later rename; setContent refreshes its text
     * each time it is shown.
     */
    internal var editContentDialog: EditContentDialogDS? = null
    internal var moreFoldDialog: MoreFoldDialogDS? = null

    //当前排序方式
    internal var sortType: Int = 0

    //当前层级的数据
    private var oldDatas: MutableList<FileDaoBean> = ArrayList()

    //第一层的原始数据
    internal var datas: MutableList<FileDaoBean> = ArrayList()

    //第二层的原始数据
    internal var childDatas: MutableList<FileDaoBean> = ArrayList()

    //第三层的原始数据
    internal var childTwoDatas: MutableList<FileDaoBean> = ArrayList()
    //正序逆序
    internal var isInvertSord: Boolean = true
    internal var isRefresh = false
    //0 表示第一级别  1 表示第二级别（其实就是文件夹里面第一层级）  2  表示（二级）
    internal var level = 0
    /**
     * Index in datas of the folder opened from the top level. It is set on each level-0 item click
     * and read back to parse that folder's fileDaoBeans and to pick the top-level id sent to the
     * detail screen.
     */
    internal var positon = 0
    /**
     * Index in childDatas of the item last clicked at level 1; toOne resets it to 0.
     */
    internal var childPositon = 0


    internal var commonTipDialog: CommonTipDialogDS? = null

    internal var sortDialog: SortDialogDS? = null

    override fun setLayoutResId(): Int = R.layout.dd_fragment_mine_document
    override fun initVM(): DSCameraViewModel =
        getViewModel<DSCameraViewModel>()

    /**
     * Wires every header, bottom action and list callback. All lookups go through requireView, so
     * these handlers work only while the fragment's view exists.
     */
    override fun initView() {

        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableLoadMore(true)
        // This fragment is the refresh listener; onRefresh decides what a pull does at each level.
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        // Adds status-bar padding to each of the three headers that take turns at the top: the
        // normal bar, the selection bar and the search bar.
        DSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ly_top)
        )
        DSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ly_top_file)
        )
        DSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<LinearLayout>(R.id.ly_search)
        )
        // Leaves selection mode: it restores the normal header, hides the selection header and the
        // bottom actions, and unmarks every item.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        View.GONE
                    mAdapter.updateAllItems(false)
                }

            }
        )

        // Selects every item at the current level, then counts the chosen non-folder records. With
        // more than one, for example three chosen documents giving num 3, rename is hidden because
        // it acts on a single title. With one or zero, the button keeps its current visibility.
        requireView().findViewById<TextView>(R.id.tv_all_selector).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(view: View?) {
                    mAdapter.updateAllItems(true)
                    var num = 0
                    for (i in 0 until  getDatas().size){
                        if(getDatas()[i].isChoose&&!getDatas()[i].isFolder){
                            num+=1
                        }
                    }
                    if(num > 1){
                        requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                            View.GONE
                    }
                }

            }
        )

        // Goes up one level, 2 to 1 or 1 to 0, and shows the new-folder button again. The parent
        // level's list is still cached, so nothing reloads; the current list is re-sorted and
        // rebound. At level 0 the back button is hidden and level stays 0.
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if(level == 2){
                        level = 1
                         requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                    }else if(level == 1){
                        level = 0
                        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                    }
                    if(level == 0){
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
                    }
                    // Any selection or search header is dropped, so the parent level appears under
                    // the normal header.
                    if( requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE){
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    }
                    if(requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE){
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    }
                    if(requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE){
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    }
                    if(requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE){
                         requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    }
                    sortData()
                    mAdapter.setNewInstance(getDatas())
                }

            }
        )

        // Replaces the normal header with the search bar, clears the field and raises the
        // keyboard.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                showSoftInput(requireView().findViewById<EditText>(R.id.et_search_content))
                requireView().findViewById<EditText>(R.id.et_search_content).setText("")
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            }
        })
        // Closes search. getDatas is called only for its side effect of pointing oldDatas at the
        // current level's list before the adapter redraws.
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                getDatas()
                mAdapter.notifyDataSetChanged()
            }
        })

        requireView().findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false so the editor handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A trimmed, non-blank keyword sets the isFirst flag in MMKV and opens
                    // DSSearchActivity with request code 300. toOne then resets the list to the
                    // top level. A blank keyword only shows a toast.
                    if(view!!.text.toString().trim().isNotEmpty()){
                        DSMmkvUtil.set("isFirst",true)
                        startActivityForResult(
                            Intent(requireActivity(), DSSearchActivity::class.java)
                                .putExtra("keyword", view.getText().toString().trim()),300
                        )
                        toOne()
                    }else{
                        DSToastUtils.showShort("搜索内容不能为空")
                    }
                    return true
                }
                return false
            }


        })

        // Shares the image files of every chosen item at the current level. Each record's images
        // field is a JSON array of path strings, which Gson parses and which become File objects
        // in order. Items with null or empty images add nothing, and the share call runs even when
        // the list is empty. Selection mode is closed afterwards.
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val filesAll: MutableList<File> = ArrayList()
                if(getDatas().size > 0){
                    for (i in 0 until  getDatas().size){
                        if (getDatas()[i].isChoose) {
                            if(!getDatas()[i].images.isNullOrEmpty()){
                                val listType = object : TypeToken<MutableList<String>>() {}.type
                                var newdata : MutableList<String> = Gson().fromJson(getDatas()[i].images, listType)
                                for( j in 0 until  newdata.size){
                                    filesAll.add(File(newdata[j]))
                                }
                            }
                        }
                    }
                }
                XTShareFileScan.openFileByApp(requireActivity(),filesAll)

                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                mAdapter.updateAllItems(false)
            }

        })

        // Delete, sort and new-folder actions are separate listener classes that receive this
        // fragment.
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(
            DSMineDocumentFragmentDeleteClickListener(this)
        )

        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    // Opens the rename dialog for each chosen item at the current level, passing
                    // the tag string on as the rename listener's s argument.
                    if(getDatas().size > 0){
                        for (i in 0 until  getDatas().size){
                            if (getDatas()[i].isChoose) {
                                reName(i,"renmae_fifle")
                            }
                        }
                    }
                }

            }
        )

        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter
        val contentEmpty =
            LayoutInflater.from(requireActivity()).inflate(R.layout.dd_layout_empty, null)
        // The adapter shows this empty layout whenever the bound list has no items.
        mAdapter.setEmptyView(contentEmpty)
        mAdapter.setOnItemChildClickListener(DSMineDocumentFragmentItemChildClickListener(this))
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                //类型 2、3、5 直接打开图片预览
                if (getDatas()[i].type == 2 || getDatas()[i].type == 3 || getDatas()[i].type == 5) {

                    // Records of type 2, 3 or 5 go straight to DSPreviewPhotoActivity, whether or
                    // not they are folders. Their images JSON becomes the Photo path list, with
                    // the label from getType and the current level. A null creatTime makes the !!
                    // throw.
                    if (!getDatas()[i].images.isNullOrEmpty()) {
                        val filsAll: MutableList<String> = ArrayList()
                        val listType = object : TypeToken<MutableList<String>>() {}.type
                        val newdata: MutableList<String> = Gson().fromJson(
                            getDatas()[i].images,
                            listType
                        )
                        for (i in 0 until newdata.size) {
                            filsAll.add(newdata[i])
                        }
                        val photos = Photo(
                            filsAll,
                            type = getType(getDatas()[i].type),
                            title = getDatas()[i].title,
                            cardType = getDatas()[i].cardType,
                            level, getDatas()[i].creatTime!!
                        )

                        DSMmkvUtil.set("isFirst",true)
                        startActivity(
                            Intent(
                                requireActivity(),
                                DSPreviewPhotoActivity::class.java
                            ).putExtra("photos", photos)
                        )

                    }
                } else {
                    // For all other types, the index is checked against the current list and the
                    // selection is cleared. The clicked index is remembered as positon at level 0
                    // or as childPositon at level 1.
                    if (getDatas().size > i) {
                        mAdapter.updateAllItems(false)
                        if (level == 0) {
                            positon = i
                        } else if (level == 1) {
                            childPositon = i
                        }
                        // Folders descend one level. From level 0 the folder's fileDaoBeans JSON
                        // becomes childDatas; from level 1 it becomes childTwoDatas and the
                        // new-folder button is hidden. A null or empty field gives an empty list,
                        // which shows the empty view. At level 2 neither branch matches, and the
                        // list is only re-sorted.
                        if (getDatas()[i].isFolder) {
                            requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                                View.VISIBLE
                            if (level == 0) {
                                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                    View.VISIBLE

                                // positon was just set to i, so this reads the clicked folder, and
                                // the inner isFolder test is true here.
                                childDatas = if (getDatas()[i].isFolder) {
                                    val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                    if( !getDatas()[positon].fileDaoBeans.isNullOrEmpty()){
                                        Gson().fromJson(
                                            getDatas()[positon].fileDaoBeans,
                                            listType
                                        )
                                    }else{
                                        ArrayList()
                                    }

                                } else {
                                    ArrayList()
                                }
                                level = 1
                                // level must change before sortData and setNewInstance so that
                                // getDatas returns childDatas rather than datas.
                                sortData()
                                mAdapter.setNewInstance(getDatas())
                            } else if (level == 1) {
                                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility =
                                    View.GONE
                                childTwoDatas = if (getDatas()[i].isFolder) {
                                    val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                    if( !getDatas()[i].fileDaoBeans.isNullOrEmpty()){
                                        Gson().fromJson(
                                            getDatas()[i].fileDaoBeans,
                                            listType
                                        )
                                    }else{
                                        ArrayList()
                                    }

                                } else {
                                    ArrayList()
                                }
                                level = 2
                            }
                            sortData()
                            mAdapter.setNewInstance(getDatas())
                        } else {
                            // A non-folder record opens DSScanComplateActivity with its parsed
                            // image paths. For a file inside the fourth top-level folder, positon
                            // is 3, so the id sent is datas[3].id; at level 0 the record's own id
                            // is sent.
                            if (!getDatas()[i].images.isNullOrEmpty()) {
                                val filsAll: MutableList<String> = ArrayList()
                                val listType = object : TypeToken<MutableList<String>>() {}.type
                                val newdata: MutableList<String> = Gson().fromJson(
                                    getDatas()[i].images,
                                    listType
                                )
                                for (i in 0 until newdata.size) {
                                    filsAll.add(newdata[i])
                                }
                                val photos = Photo(
                                    filsAll,
                                    type = getType(getDatas()[i].type),
                                    title = getDatas()[i].title,
                                    cardType = getDatas()[i].cardType,
                                    level, getDatas()[i].creatTime!!
                                )

                                //通过第一层文件的id跳转到具体详情
                                val id: Int =
                                    if (level == 0) datas[i].id else datas[positon].id

                                DSMmkvUtil.set("isFirst",true)
                                startActivity(
                                    Intent(
                                        requireActivity(),
                                        DSScanComplateActivity::class.java
                                    ).putExtra("id", id).putExtra(
                                        "photos",
                                        photos
                                    )
                                )
                            }
                        }
                        // Whatever was clicked, the normal header returns and the selection,
                        // search and bottom bars are hidden.
                        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                            View.VISIBLE

                    }
                }

            }
        })
        // The sort icon is wired through DSRxUtils.doubleClick rather than setOnClickListener.
        DSRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_sort),
            DSMineDocumentFragmentSortClickListener(this)
        )

        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener(
            DSMineDocumentFragmentNewFolderClickListener(this)
        )


    }

    /**
     * Maps the numeric record type to the Chinese label passed as Photo.type. For example, 3 gives
     * the business-licence verification label, and 0 or any value outside 1..5 falls to the
     * document-scan label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> "拍图识字"
            2 -> "红酒识别"
            3 -> "营业执照核验"
            4 -> "试卷分析"
            5 -> "拉伸图像恢复"
            else -> "文档扫描"
        }
    }



    /**
     * Asks the view model to reload the top-level records, and the results arrive through the
     * fileList observer. Any exception thrown while starting the query is dropped.
     */
    private fun getData() {
        try {
            mViewModel.queryFileList()
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the list for the current level and points oldDatas at it. No copy is made, so
     * sorting, selecting or editing the result changes datas, childDatas or childTwoDatas
     * directly. A level outside 0..2 returns whatever oldDatas last held.
     */
    fun getDatas(): MutableList<FileDaoBean> {
        if (level == 0) {
            oldDatas = datas
        } else if (level == 1) {
            oldDatas = childDatas
        } else if (level == 2) {
            oldDatas = childTwoDatas
        }
        return oldDatas
    }

    override fun startObserve() {
        // Each non-null emission replaces datas with a new mutable copy and orders it like
        // sortData's case 0: the creation-time comparator, then reversed. It binds the list,
        // unmarks all items and ends the refresh spinner. It always binds the top-level list and
        // ignores any other sortType, so it relies on level being 0 when a query starts.
        mViewModel.fileList.observe(this, Observer { data ->
            if (data != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
                datas = data.toMutableList()
                datas.sortWith(DSMineDocumentFragmentCreatTimeComparator())
                datas.reverse()
                oldDatas = datas
                mAdapter.setNewInstance(oldDatas)
                mAdapter.updateAllItems(false)
            }
        })

    }

    override fun initData() {
        getData()
    }

    /**
     * Each return to this fragment, including from the preview, detail and search screens it
     * opens, resets to the top level and reloads.
     */
    override fun onResume() {
        super.onResume()
        toOne()
    }

    /**
     * Clears the nested lists, indexes and cached top-level list and restores the default header
     * state before reloading, so the observer repopulates from scratch. sortType is not reset
     * here.
     */
    private fun toOne() {
        isRefresh = true
        childDatas = ArrayList()
        childTwoDatas = ArrayList()
        level = 0
        positon = 0
        childPositon = 0
        oldDatas = ArrayList()
        datas = ArrayList()
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        getData()
    }

    /**
     * A pull resets sortType to 0. Only level 0 reloads, and the spinner stops when the observer
     * gets data. Nested levels have no query of their own, because their records live in the
     * parent's JSON, so the spinner stops at once and the nested list is kept.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefresh = true
        sortType = 0
        if (level == 0) {
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        }
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
    }

    //重命名
    fun reName(i: Int, s: String) {
        // Built once with the first item's title. Later calls reuse the dialog, and setContent
        // after show puts in the current item's title.
        if (null == editContentDialog) {
            editContentDialog =
                EditContentDialogDS(requireActivity(), "重命名", null, getDatas()[i].title)
        }
        editContentDialog!!.setConfirmListen(object : EditContentDialogDS.OnClickListen {
            override fun onClickConfrim(content: String) {
                // Empty input shows a toast, and an unchanged title does nothing; only a new name
                // reaches the rename listener.
                if (!content.isNullOrEmpty()) {
                    if( getDatas()[i].title != content){
                        // Nested levels are stored as JSON in a parent's fileDaoBeans; the rename
                        // listener writes them back and persists the top-level record.
                        DSMineDocumentFragmentRenameListener(this@DSMineDocumentFragment, s, i).onClickConfrim(content)
                    }
                } else {
                    DSToastUtils.showLong("文件名不能为空")
                }

            }

        })
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", null, getDatas()[i].title)

    }


    /**
     * Created on first use with argument 1, then shown through this fragment's child fragment
     * manager.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogDS(requireActivity(),1)
        }
        progressDialog!!.showDialog(childFragmentManager)
    }

    /**
     * Kept between calls so that showProgressDialog reuses one dialog instance.
     */
    internal var progressDialog: ProgressDialogDS? = null

    //排序
    fun sortData() {
        // Sorts the current level's list in place. Cases 0 and 1 use the creation-time comparator,
        // 2 and 3 the update-time comparator, and 4 and 5 the title comparator, with 0, 2 and 5
        // reversed afterwards. For example, sortType 2 sorts by update time and then reverses. Any
        // other value leaves the order unchanged, but the adapter is still notified.
        when (sortType) {
            0 -> {
                getDatas().sortWith(DSMineDocumentFragmentCreatTimeComparator())
                getDatas().reverse()
            }

            1 -> {
                getDatas().sortWith(DSMineDocumentFragmentCreatTimeComparator())
            }

            2 -> {
                getDatas().sortWith(DSMineDocumentFragmentUpdateTimeComparator())
                getDatas().reverse()
            }

            3 -> {
                getDatas().sortWith(DSMineDocumentFragmentUpdateTimeComparator())
            }

            4 -> {
                getDatas().sortWith(DSMineDocumentFragmentTitleComparator())
            }

            5 -> {
                getDatas().sortWith(DSMineDocumentFragmentTitleComparator())
                getDatas().reverse()
            }
        }
        mAdapter.notifyDataSetChanged()
    }

}
