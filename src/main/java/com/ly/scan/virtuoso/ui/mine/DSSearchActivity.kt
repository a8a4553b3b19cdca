/*
 * Searches the stored document tree by keyword and lets the user open, share, rename or delete the
 * matches. getData has the view model query the file list, keeps the whole top-level list in
 * datasAll and fills datas with the non-folder entries whose titles contain the keyword, looking
 * through two levels of children held as JSON in fileDaoBeans. Rename and delete find a nested
 * entry's top-level record in datasAll by creatTime, rewrite its JSON and save that record through
 * the view model, whose status LiveData echoes back an event string. onResume reruns the search,
 * so the list is rebuilt on each return.
 */
package com.ly.scan.virtuoso.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSMineDocumentAdapter
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.home.DSScanComplateActivity
import com.ly.scan.virtuoso.ui.zsscan.XTShareFileScan
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.dd_activity_search.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Adapter positions index datas, so every handler below reads datas[position]. Nested rows (level
 * 1 or 2) are never saved themselves; the top-level record from datasAll that holds them is
 * rewritten and passed to updateFile instead.
 */
class DSSearchActivity :DSBaseVMActivity<DSCameraViewModel>(), OnRefreshListener {


    /**
     * Search text from the intent. getData falls back to it when called without an argument, as
     * onResume, onRefresh and the rename status observer do; a search typed in the box is passed
     * straight to getData and is not stored here.
     */
    private var keyword: String? =null
    /**
     * Built on first use with this activity as its context and attached to rv_document in
     * initView.
     */
    private val mAdapter: DSMineDocumentAdapter by lazy {
        DSMineDocumentAdapter(this)
    }
    /**
     * Rows currently shown: the filtered matches rebuilt on each fileList emission. Delete removes
     * entries from it by index and then notifies the adapter.
     */
    private var datas = mutableListOf<FileDaoBean>()
    /**
     * Full top-level list from the last fileList emission, kept so nested rows can be traced back
     * to the folder record that stores them as JSON. Rename and delete write new JSON into its
     * records in place; it is replaced only on the next emission.
     */
    private var datasAll: List<FileDaoBean> = mutableListOf<FileDaoBean>()

    override fun setLayoutId(): Int = R.layout.dd_activity_search

    /**
     * Does nothing when the keyword is null or empty, so the shown list stays as it was. Otherwise
     * it asks for a fresh query and registers an observer that rebuilds datas on each emission.
     * Example with keyword "ab": top-level file "abc" is kept; top-level folder "ab" is not, but
     * its decoded children are searched, so child file "xab" is kept; the children of a child
     * folder are then matched on title alone, with no folder test.
     */
    private fun getData(keyword:String?=this.keyword) {
        if( keyword!=null && keyword.isNotEmpty()) {
            mViewModel.queryFileList()
            // one list observer at a time: an earlier search's keyword must not rebuild the list
            mViewModel.fileList.removeObservers(this)
            mViewModel.fileList.observe(this, object : Observer<List<FileDaoBean>> {
                override fun onChanged(xtList: List<FileDaoBean>?) {
                    if (xtList != null) {
                        // Saved before filtering so rename, delete and item clicks can later
                        // search the complete tree.
                        datasAll = xtList

                        // A fresh list per emission, so rows from an earlier result do not carry
                        // over into this one.
                        datas = ArrayList<FileDaoBean>()
                        if (xtList.size > 0) {
                            // One Gson instance and one list type serve both levels of decoding
                            // below.
                            var gson = Gson();
                            val type = object : TypeToken<List<FileDaoBean>>() {}.type
                            for (i in xtList.indices) {
                                // String.contains is a case-sensitive substring test.
                                if (!xtList[i].isFolder()&&xtList[i].getTitle().contains(keyword)) {
                                    datas.add(xtList[i])
                                } else {
                                    // Reached by folders and by files whose titles do not match;
                                    // in either case their children, if any, are decoded and
                                    // searched.
                                    if (!xtList[i].fileDaoBeans.isNullOrEmpty()) {
                                        var childDatas: List<FileDaoBean> =
                                            gson.fromJson(xtList[i].fileDaoBeans, type)
                                        for (i in childDatas.indices) {
                                            if (!childDatas[i].isFolder() && childDatas[i].getTitle()
                                                    .contains(keyword)
                                            ) {
                                                datas.add(childDatas[i])
                                            } else {

                                                // Second level down: here only the title decides,
                                                // whether or not the entry is a folder.
                                                if (!childDatas[i].fileDaoBeans.isNullOrEmpty()) {
                                                    var secondFileDaoBeans: List<FileDaoBean> =
                                                        gson.fromJson(
                                                            childDatas[i].fileDaoBeans,
                                                            type
                                                        )

                                                    for (i in secondFileDaoBeans.indices) {
                                                        if (secondFileDaoBeans[i].getTitle()
                                                                .contains(keyword)
                                                        ) {
                                                            datas.add(secondFileDaoBeans[i])
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            // Ends the pull-to-refresh only when the query returned rows;
                            // onRefresh also ends it right after starting getData.
                            sry_content.finishRefresh()

                        }
                        // Runs even for an empty source list, so the adapter switches to the new
                        // datas and can show its empty view.
                        mAdapter.setNewInstance(datas)
                    }
                }
            })
        }
    }

    /**
     * Opens the shared rename dialog for datas[position] and, on confirm, writes the new title
     * into the stored record. Level 0 rows are edited directly; level 1 and 2 rows are edited
     * inside datasAll's JSON, so the row in datas keeps its old title until the saved status
     * triggers getData. Nothing is saved when no matching entry is found.
     */
    private fun reName(position: Int,event:String) {
        // The dialog is built once and reused; every call replaces its confirm listener and resets
        // its text after show.
        if (editContentDialog == null) {
            editContentDialog = EditContentDialogDS ( this, "重命名", null, datas[position].title)
        }

        editContentDialog!!.setConfirmListen(object : EditContentDialogDS.OnClickListen{
            override fun onClickConfrim(content: String) {
                // Only this event closes the selection bars and clears every choice; the rename
                // button is the only caller, and it always passes this event.
                if(event=="renmae_search_fifle"){
                    ly_top_file.visibility = View.GONE
                    ly_buttom_action.visibility = View.GONE
                    mAdapter.updateAllItems(false)
                }
                // The top-level record to save; stays null when a nested entry cannot be located.
                var resevoir :FileDaoBean? =null
                if (datas[position].level ==0){
                    datas[position].title=content
                    datas[position].updateTime=System.currentTimeMillis()
                    resevoir =datas[position]
                }  else  if (datas[position].level ==1){
                    var gson= Gson()
                    val type= object : TypeToken< List<FileDaoBean>>() {}.type
                    // Each child list is scanned from its end. The break leaves only the inner
                    // loop, so the outer scan goes on, and if several folders hold the same
                    // creatTime, the last one becomes resevoir.
                    for (i in datasAll.indices) {
                        if (datasAll[i].isFolder) {
                            if (!datasAll[i].fileDaoBeans.isNullOrEmpty()) {
                                var datas1 = gson.fromJson<List<FileDaoBean>>(datasAll[i].fileDaoBeans, type)
                                if(datas1.size>0) {
                                    for (d in datas1.size - 1 downTo 0) {
                                        // creatTime is what identifies a nested entry here,
                                        // because Gson builds new objects on every decode, not the
                                        // ones held in datas.
                                        if (datas1[d].creatTime==datas[position].creatTime) {
                                            datas1[d].title=content
                                            datas1[d].updateTime=System.currentTimeMillis()
                                            // The edited child list is encoded back into the
                                            // parent's JSON; otherwise the new title would not be
                                            // part of the record that gets saved.
                                            datasAll[i].fileDaoBeans= gson.toJson(datas1)
                                            resevoir=datasAll[i]
                                            break
                                        }
                                    }
                                }

                            }

                        }
                    }
                } else if (datas[position].level ==2){
                    var gson= Gson()
                    val type= object : TypeToken< List<FileDaoBean>>() {}.type
                    for (i in datasAll.indices) {
                        if (datasAll[i].isFolder) {
                            if (!datasAll[i].fileDaoBeans.isNullOrEmpty()) {
                                // Two decodings: first the top folder's children, then the
                                // children of each child folder.
                                var nextFileDaoBeans = gson.fromJson<MutableList<FileDaoBean>>(datasAll[i].fileDaoBeans, type)
                                if(nextFileDaoBeans.size>0) {
                                    for (c in nextFileDaoBeans.indices) {
                                        if (nextFileDaoBeans[c].isFolder) {
                                            if (!nextFileDaoBeans[c].fileDaoBeans.isNullOrEmpty()){
                                                var datas1 = gson.fromJson<MutableList<FileDaoBean>>(nextFileDaoBeans[c].fileDaoBeans, type)

                                                if(datas1.size>0) {
                                                    for (d in datas1.size - 1 downTo 0) {
                                                        if (datas1[d].creatTime==datas[position].creatTime) {
                                                            datas1[d].title=content
                                                            datas1[d].updateTime=System.currentTimeMillis()
                                                            // Both layers are re-encoded, inner first, so the
                                                            // new title reaches the JSON of the top-level
                                                            // record.
                                                            nextFileDaoBeans[c].fileDaoBeans= gson.toJson(datas1)
                                                            datasAll[i].fileDaoBeans=gson.toJson(nextFileDaoBeans)
                                                            resevoir=datasAll[i]
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                }
                if(resevoir!=null){
                    // The status observer reacts to the "renmae_search_fifle" event by setting the
                    // "isrefresh" flag, rerunning getData with the stored keyword and redrawing
                    // the row at position.
                    mViewModel.updateFile(resevoir,event)
                    mViewModel.status.observe(this@DSSearchActivity, object : Observer<String?> {
                        override fun onChanged(aBoolean: String?) {
                            if (aBoolean != null) {
                                if ("renmae_search_fifle" == aBoolean||"renmae_search_fifle" == aBoolean) {
                                    DSMmkvUtil.set("isrefresh",true)
                                    getData()
                                    mAdapter.notifyItemChanged(position)
                                }
                            }
                        }
                    })
                }
            }

        })
        // setContent after show loads the current row's title into the reused dialog; the
        // constructor arguments applied only when it was first built.
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", null, datas[position].title)

    }
    /**
     * Created lazily on the first rename or delete, then reused for the life of the activity.
     */
    var editContentDialog: EditContentDialogDS? = null
    var commonTipDialog: CommonTipDialogDS? = null
    override fun initVM(): DSCameraViewModel {
        return getViewModel<DSCameraViewModel>()
    }

    override fun startObserve() {

    }
    /**
     * Created on first use by showProgressDialog and dismissed by the delete status observer.
     */
    var progressDialog: ProgressDialogDS? = null
    /**
     * Reads the keyword extra, then wires the refresh layout, search box, selection bars and list
     * handlers; searching itself is left to onResume, onRefresh and the search box.
     */
    override fun initView(savedInstanceState: Bundle?) {
        intent?.let {
            keyword = it.getStringExtra("keyword")
        }
        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        DSStatusBarUtil.setPaddingSmart(this, ly_search)
        iv_back.setOnClickListener(View.OnClickListener { finish() })
        tv_cancle.setOnClickListener(View.OnClickListener { finish() })
        // Leaves selection mode: hides both action bars and clears every row's choice through the
        // adapter.
        tv_cancel.setOnClickListener(View.OnClickListener {
            ly_top_file.visibility = View.GONE
            ly_buttom_action.visibility = View.GONE

            mAdapter.updateAllItems(false)
        })
        // After choosing all rows through the adapter, it counts the chosen non-folder rows in
        // datas and hides rename when there is more than one.
        tv_all_selector.setOnClickListener(View.OnClickListener {

            mAdapter.updateAllItems(true)

            var count=0
            for (i in datas.indices) {
                if (datas[i].isChoose && !datas[i].isFolder()) {
                    count++
                }
            }
            if(count>1){
                tv_rename.visibility=View.GONE

            }
        })
        // Only the keyboard's search action is handled; returning true consumes it, while any
        // other action returns false and keeps its default behaviour.
        et_search_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // 按下键盘的搜索按钮时触发
                if ((actionId == EditorInfo.IME_ACTION_SEARCH )) {
                    if (v!!.text.toString().trim().isNotEmpty()) {
                        // The trimmed text is passed to getData as an argument only; keyword is
                        // left unchanged, so a later refresh or resume searches the intent keyword
                        // again.
                        getData(v.text.toString().trim())
                    } else {
                        DSToastUtils.showShort("搜索内容不能为空")
                    }

                    return true


                }
                return false
            }
        })

        // Collects the image paths of every chosen row, decoded from its images JSON, and hands
        // them to the share helper; an empty selection still passes an empty list. Selection mode
        // is closed afterwards.
        tv_share.setOnClickListener {

            var fileList =ArrayList<File>()

            if(datas.size>0){
                for (i in datas.indices) {

                    if (datas[i].isChoose) {
                    if(!datas[i].images.isNullOrEmpty()) {
                        val type = object : TypeToken<List<String>>() {}.type
                        var paths: MutableList<String> = Gson().fromJson(datas[i].images, type)
                        for ( i in paths.indices) {
                            fileList.add(File(paths[i]))
                        }
                        }

                    }
                }
            }

            XTShareFileScan.openFileByApp(
                this,fileList
            )

            mAdapter.updateAllItems(false)
            ly_buttom_action.visibility = View.GONE
            ly_top_file.visibility = View.GONE
        }
        // Asks for confirmation in the shared tip dialog, then removes each chosen row that has
        // images, deleting or rewriting its stored record according to its level.
        tv_delete.setOnClickListener {

            if (commonTipDialog == null) {
                commonTipDialog = CommonTipDialogDS(this, "温馨提示", "确定删除该文件吗？", true)

            }
            commonTipDialog!!.setConfirmListen(object : CommonTipDialogDS.OnClickListen{
                override fun onClickConfrim() {
                    if (datas.size > 0) {
                        showProgressDialog()
                        // Walked from the end so removeAt(i) never shifts an index still to be
                        // visited: with rows 1 and 3 of 4 chosen, row 3 goes first and row 1 keeps
                        // its index.
                        for ( i in datas.size - 1 downTo  0) {
                            if (datas[i].isChoose) {
                                //删除文件
                                //如果是列表里的直接删，嵌套文档直接在集合直接删
                                if (!datas[i].images.isNullOrEmpty()) {
                                    if (i == datas.size -1) {
                                        showProgressDialog()

                                    }
                                    // A level 0 row is its own stored record, so it is deleted
                                    // outright under the "search_deleta_fifle" event.
                                    if (datas[i].level == 0) {
                                        mViewModel.deleteFile(datas[i],"search_deleta_fifle")
                                        datas.removeAt(i)
                                    }else if (datas[i].level == 1) {

                                            // A level 1 row lives in a top-level folder's JSON:
                                            // the matching child is cut out, the list is
                                            // re-encoded into datasAll[j] and that folder is
                                            // saved. Because the new JSON is written back into
                                            // datasAll, a second chosen child of the same folder
                                            // is removed from the already shortened list.
                                            var gson = Gson()
                                            val type =
                                                object : TypeToken<List<FileDaoBean>>() {}.type
                                            var isdelet = false
                                            for ( j in datasAll.indices) {
                                                if (datasAll[j].isFolder) {
                                                    if (!datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                                        var childDatas1: MutableList<FileDaoBean> =
                                                            gson.fromJson(
                                                                datasAll[j].fileDaoBeans,
                                                                type
                                                            )
                                                        if (childDatas1.size > 0) {
                                                            for (x in childDatas1.size - 1 downTo 0 ) {
                                                                Log.v("测试","childDatas : "+childDatas1.size+"  d :" +x+"-----datas:"+datas.size+"  i"+i)
                                                                if (childDatas1[x].creatTime == datas[i].creatTime) {
                                                                    childDatas1.removeAt(x)
                                                                    isdelet = true
                                                                    datasAll[j].fileDaoBeans =
                                                                        gson.toJson(childDatas1)
                                                                    mViewModel.updateFile(datasAll[j],"search_udapte_fifle")
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                        }
                                        // The row leaves datas only when its stored copy was found
                                        // and removed.
                                        if (isdelet) {


                                            datas.removeAt(i)
                                        }

                                    } else if (datas[i].level == 2) {

                                        // A level 2 row sits two JSON layers deep: the child
                                        // folder's list is re-encoded into that child, then the
                                        // child list into the top-level record, and the top-level
                                        // record is saved.
                                        var gson = Gson()
                                        val type =
                                            object : TypeToken<List<FileDaoBean>>() {}.type
                                        var isdelet = false
                                        for ( j in datasAll.indices) {
                                            if (datasAll[j].isFolder) {
                                                if (!datasAll[j].fileDaoBeans.isNullOrEmpty()) {
                                                    var childDatas1: MutableList<FileDaoBean> =
                                                        gson.fromJson(
                                                            datasAll[j].fileDaoBeans,
                                                            type
                                                        )
                                                    if (childDatas1.size > 0) {
                                                        for (c in childDatas1.indices) {
                                                            if (childDatas1[c].isFolder) {
                                                                if (!childDatas1[c].fileDaoBeans.isNullOrEmpty()) {
                                                                    var childDatas2: MutableList<FileDaoBean> =
                                                                        gson.fromJson(
                                                                            childDatas1[c].fileDaoBeans,
                                                                            type
                                                                        )
                                                                    if (childDatas2.size > 0) {
                                                                        for (x in childDatas2.size - 1 downTo 0) {

                                                                            if (childDatas2[x].creatTime == datas[i].creatTime) {
                                                                                childDatas2.removeAt(x)
                                                                                isdelet = true

                                                                                childDatas1[c].fileDaoBeans =
                                                                                    gson.toJson(
                                                                                        childDatas2
                                                                                    )
                                                                                datasAll[j].fileDaoBeans =
                                                                                    gson.toJson(
                                                                                        childDatas1
                                                                                    )
                                                                                mViewModel.updateFile(datasAll[j],"search_udapte_fifle")
                                                                                break
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }


                                                        }
                                                    }

                                                }
                                            }
                                        }
                                        if (isdelet) {


                                            datas.removeAt(i)
                                        }
                                    }
                                    // Registered for each processed row. Either status event sets
                                    // the refresh flag and redraws the list; any non-null status
                                    // also hides both bars and dismisses the progress dialog.
                                    mViewModel.status.observe(this@DSSearchActivity, object : Observer<String?> {
                                        override fun onChanged(aBoolean: String?) {
                                            if (aBoolean != null) {
                                                if ("search_deleta_fifle" == aBoolean || "search_udapte_fifle" == aBoolean) {

                                                    DSMmkvUtil.set("isrefresh",true)
                                                    mAdapter.notifyDataSetChanged()
                                                }

                                                ly_top_file.visibility = View.GONE
                                                ly_buttom_action.visibility = View.GONE
                                                progressDialog?.dismiss()
                                            }
                                        }
                                    })
                                }
                            }
                        }
                        // rows left the list above: the list must hear of it before it is drawn again
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
            // The dialog object is shared across clicks, so its listener is replaced and its texts
            // are reset on every click.
            commonTipDialog!!.show()
            commonTipDialog!!.setType("确定删除该文件吗？")
            commonTipDialog!!.setTitle("温馨提示")
        }
        // Calls reName for every chosen row that has images; each call takes over the shared
        // dialog's confirm listener.
        tv_rename.setOnClickListener {

            if (datas.size > 0) {
                for (i in datas.indices) {
                    if (datas[i].isChoose) {
                        if(!datas[i].images.isNullOrEmpty()) {
                            reName(i,"renmae_search_fifle")
                        }

                    }
                }
            }
        }

        // The adapter shows the inflated empty layout whenever it has no rows, for example after a
        // search with no matches.
        rv_document.adapter = mAdapter
        var emptyView = LayoutInflater.from( this).inflate(R.layout.dd_layout_empty,null)
        mAdapter.setEmptyView(emptyView)
        // Tapping a row's choose icon updates that row through the adapter, then counts the chosen
        // non-folder rows in datas: 0 hides both bars, 1 shows them with rename, and 2 or more
        // show them without rename.
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when(view.id){
                    R.id.iv_choose_state -> {
                        mAdapter.updateItems(position)
                        var count=0
                        for (i in datas.indices) {
                            if (datas[i].isChoose && !datas[i].isFolder()) {
                                count++
                            }
                        }
                        if(count>=2){
                            tv_rename.visibility=View.GONE

                        }else{
                            tv_rename.visibility=View.VISIBLE

                        }

                        if (count==0) {
                            ly_buttom_action.visibility = View.GONE
                            ly_top_file.visibility = View.GONE
                        }else{
                            ly_buttom_action.visibility = View.VISIBLE
                            ly_top_file.visibility = View.VISIBLE

                        }
                    }
                }
            }

        })
        // Rows of type 2, 3 or 5 open the photo preview with level 0; all others open
        // DSScanComplateActivity with the id of the stored record that holds them. A row without
        // images opens nothing, and any tap leaves selection mode.
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                madapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if(datas[position].type==2||datas[position].type==3||datas[position].type==5){

                    if(!datas[position].images.isNullOrEmpty()) {
                        var paths = mutableListOf<String>()
                        val type = object : TypeToken<List<String>>() {}.type
                        var paths1: List<String> = Gson().fromJson(datas[position].images, type)
                        for (i in paths1.indices) {
                            paths.add(paths1[i])
                        }
                        // creatTime must be non-null here; the !! throws otherwise.
                        var photo = Photo(paths, getType(datas[position].type), datas[position].title, datas[position].cardType,0,datas[position].creatTime!!)

                        startActivity(
                            Intent(this@DSSearchActivity, DSPreviewPhotoActivity::class.java)
                            .putExtra(
                                "photos",
                                photo
                            )
                        )
                    }
                }else{
                    if(!datas[position].images.isNullOrEmpty()) {
                        var paths = mutableListOf<String>()
                        val type = object : TypeToken<List<String>>() {}.type
                        var paths1: List<String> = Gson().fromJson(datas[position].images, type)
                        for (i in paths1.indices) {
                            paths.add(paths1[i])
                        }
                        var photo = Photo(paths, getType(datas[position].type), datas[position].title, datas[position].cardType,datas[position].level,datas[position].creatTime!!)
                        // For level 0 this is the row's own id; for level 1 and 2 it is the id of
                        // the top-level folder whose JSON holds the same creatTime, or 0 if none
                        // does.
                        var bdImageId:Int =0
                        if (datas[position].level ==0){
                            bdImageId =datas[position].id
                        } else  if (datas[position].level ==1){
                            var gson= Gson()
                            val type= object : TypeToken< List<FileDaoBean>>() {}.type
                            bdImageId = 0
                            for (i in datasAll.indices) {
                                if (datasAll[i].isFolder) {
                                    if (!datasAll[i].fileDaoBeans.isNullOrEmpty()) {
                                        var datas1 = gson.fromJson<List<FileDaoBean>>(datasAll[i].fileDaoBeans, type)
                                        if(datas1.size>0) {
                                            for (d in datas1.size - 1 downTo 0) {
                                                if (datas1[d].creatTime==datas[position].creatTime) {
                                                    bdImageId=datasAll[i].id
                                                    break
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        } else if (datas[position].level ==2){
                            var gson= Gson()
                            val type= object : TypeToken< List<FileDaoBean>>() {}.type
                            bdImageId = 0
                            for (i in datasAll.indices) {
                                if (datasAll[i].isFolder) {
                                    if (!datasAll[i].fileDaoBeans.isNullOrEmpty()) {
                                        var nextFileDaoBeans = gson.fromJson<List<FileDaoBean>>(datasAll[i].fileDaoBeans, type)
                                        if(nextFileDaoBeans.size>0) {
                                            for (c in nextFileDaoBeans.indices) {
                                                if (nextFileDaoBeans[c].isFolder) {
                                                    if (!nextFileDaoBeans[c].fileDaoBeans.isNullOrEmpty()){
                                                        var datas1 = gson.fromJson<List<FileDaoBean>>(nextFileDaoBeans[c].fileDaoBeans, type)

                                                        if(datas1.size>0) {
                                                            for (d in datas1.size - 1 downTo 0) {
                                                                if (datas1[d].creatTime==datas[position].creatTime) {
                                                                    // Both nesting levels report datasAll[i].id, the id
                                                                    // of the top-level record, not that of the child
                                                                    // folder.
                                                                    bdImageId=datasAll[i].id
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }


                        startActivity(Intent(this@DSSearchActivity,DSScanComplateActivity::class.java).putExtra("id",bdImageId).putExtra(
                            "photos",
                            photo
                        ))
                    }
                }

                // Runs after either branch, so every tap leaves selection mode.
                mAdapter.updateAllItems(false)
                ly_buttom_action.visibility = View.GONE
                ly_top_file.visibility = View.GONE
            }

        })
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {
    }

    /**
     * Reruns the stored-keyword search each time the activity comes back to the foreground, so the
     * list is rebuilt from a fresh query.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }
    /**
     * Creates the dialog once and shows it on every call through the fragment manager.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogDS ( this, 1)
        }
        progressDialog!!.showDialog(supportFragmentManager)
    }
    /**
     * Maps a row's numeric type to the label passed in Photo: 1 to 5 each have their own label,
     * and every other value, such as 0, gets the final default label.
     */
    private fun getType(i: Int): String {
        return when (i) {
            1 -> "拍图识字"
            2 -> "红酒识别"
            3 -> "营业执照核验"
            4 -> "试卷分析"
            5 -> "拉伸图像恢复"
            else -> "文档扫描"
        }

    }

    /**
     * Ends the spinner right away instead of waiting for results; getData's own finishRefresh runs
     * only when results arrive non-empty, and never when the keyword is null or empty. Both action
     * bars are hidden too.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
        sry_content.finishRefresh()
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE
    }
}
