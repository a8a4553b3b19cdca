/*
 * Shows the scanned pages passed in as a Photo, and lets the user rename them, pick a target
 * folder, copy them to the gallery, share them as images or as one PDF, and finally store them as
 * a FileDaoBean through DSCameraViewModel. The folder pick arrives from FileButtomDialogDS as a
 * list plus a level and indexes. toComplate uses these to insert a top-level record or to rewrite
 * the JSON child list of an existing entry. insertFile and updateFile issue the write and then
 * call toNext, whose observers dismiss the shared ProgressDialogDS, set the isrefresh flag and
 * open DSScanComplateActivity.
 */
package com.ly.scan.virtuoso.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.FileButtomDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ext.copySdcardFile
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.zsscan.XTShareFileScan
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel

import com.tbruyelle.rxpermissions2.RxPermissions

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * The Photo must arrive in the "photos" extra with a non-empty paths list, because most handlers
 * dereference it and its first path with !!.
 */
class DSScanSaveActivity : DSBaseVMActivity<DSCameraViewModel>() {

    /**
     * Created on first use and reused, so each later show only replaces its listener.
     */
    private var commonTipDialog: CommonTipDialogDS? = null
    private var fileButtomDialog: FileButtomDialogDS? = null
    private var editContentDialog: EditContentDialogDS? = null
    /**
     * Comes from the "cardType" extra; a null value is stored as an empty string on the saved
     * bean.
     */
    private var cardType: String? = null
    private var isLoad: Boolean = false
    /**
     * Copied into FileDaoBean.type; the value 5 makes the completion observers finish without
     * opening DSScanComplateActivity.
     */
    private var contentType = 0
    private var photos: Photo? = null
    /**
     * Depth of the picked target: 0 for the top list, 1 for inside datas[positon], and 2 for
     * inside the folder childDatas[childPositon] under it.
     */
    private var level: Int = 0
    private var positon: Int = 0
    private var childPositon: Int = 0
    /**
     * Holds the "angle" value from the folder dialog until an insert answers, which then replaces
     * it with the new row id sent on as "id".
     */
    private var fileId: Int = 0
    private var dialog: ProgressDialogDS? = null
    private var permissionDialog: XTPermissionsTipDialog? = null
    /**
     * Gates the finish-and-navigate step in toNext's observers.
     */
    private var isComplate: Boolean = false
    /**
     * Top-level entries handed over by the folder dialog; an empty list means no pick was made,
     * and toComplate then inserts at the top level.
     */
    private var datas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Only the folder entries found under datas[positon]; childPositon indexes into this list.
     */
    private var childDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Every child of datas[positon], files and folders, as handed over by the folder dialog.
     */
    private var childDatasAll: MutableList<FileDaoBean> = ArrayList()
    private var childTwoDatasAll: MutableList<FileDaoBean> = ArrayList()


    /**
     * Both storage permissions are requested together before the gallery copy.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int) {
        // requestEach emits a separate result for each entry in storagePermissions; they are joined
        // so this block runs once per request, with whether all were granted.
        RxPermissions(this).requestEach(*storagePermissions).all { it.granted }.subscribe { granted ->
            if (granted) {
                // Only type 1, the gallery copy, is wired up; other granted types do nothing.
                if (type == 1) {
                    saveAlbum()
                }
            } else {
                // A refusal of any one permission leads to the settings prompt.
                showWaringDialog()
            }
        }
    }

    private fun insertFile() {
        val fileDaoBean = FileDaoBean()

        fileDaoBean.isFolder = false
        // Title and creation time are shared with photos so the Photo sent to the next screen
        // matches the stored record.
        fileDaoBean.title = photos!!.title
        fileDaoBean.creatTime = System.currentTimeMillis()

        photos!!.creatTime = fileDaoBean.creatTime!!
        photos!!.level = 0

        fileDaoBean.level = 0
        fileDaoBean.type = contentType
        fileDaoBean.cardType = cardType ?: ""
        // The page paths are stored as one JSON array string, e.g. paths a.png and b.png give
        // ["a.png","b.png"] in images.
        var images = ArrayList<String>()
        var m = 0

        // Each path counts one step of progress, so three pages report 1/3, 2/3 and 3/3.
        photos!!.paths!!.map {
            images.add(it)
            m++
            updateProgress(m)
        }
        val gson = Gson()
        fileDaoBean.images = gson.toJson(images)
        // Delegates to the overload, which issues the insert and registers the observers that
        // finish the screen.
        insertFile(fileDaoBean)
    }

    private fun saveAlbum() {
        if (photos != null) {
            // Target folder named after the app's name under DSFileUtils' root path.
            val daletePath = DSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
            var n = 0
            // updateProgress only draws while the progress dialog is showing, and this method does
            // not open it.
            updateProgress(0)
            photos!!.paths!!.mapIndexed { index, s ->
                n++
                updateProgress(n)
                // Checked for each page, so the folder exists before the first copy.
                if (!File(daletePath).exists()) {
                    File(daletePath).mkdirs()
                }
                // The millisecond time plus the page index keeps names apart within one run, e.g.
                // 1700000000000_0.png and 1700000000000_1.png.
                val file = File(daletePath, "${System.currentTimeMillis()}_$index.png")
                copySdcardFile(photos!!.paths!![index], file.absolutePath)
                val values = ContentValues()
                // Registers the copy in the MediaStore images table by its absolute path and PNG
                // type.
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
            }
            DSToastUtils.showShort("保存成功")
        }
    }


    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog =
                CommonTipDialogDS(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        // The listener is set on every call; confirming closes the screen and drops the scanned
        // pages.
        commonTipDialog!!.setConfirmListen(object : CommonTipDialogDS.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.type = "返回将放弃已拍摄页面，确认返回吗？"
    }


    private fun showView() {
        toComplate()
    }


    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = XTPermissionsTipDialog(this)
        }
        // Confirming opens this app's system details page, where storage access can be granted by
        // hand.
        permissionDialog!!.setOnSelectButtonListener(object : XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }


    /**
     * Posted to the UI thread so loops running elsewhere can report, and skipped unless the dialog
     * exists and is showing.
     */
    private fun updateProgress(n: Int) {
        runOnUiThread {
            if (dialog != null) {
                if (dialog!!.dialog != null) {
                    if (dialog!!.dialog!!.isShowing) {
                        // The total is always the page count, so n runs from 0 up to paths.size.
                        dialog!!.updateProgress(
                            n,
                            photos!!.paths!!.size
                        )
                    }
                }
            }
        }
    }


    private fun toComplate() {
        if (dialog == null) {
            // Shares one ProgressDialogDS with the PDF export.
            dialog = ProgressDialogDS(this)
        }
        dialog!!.showDialog(supportFragmentManager)
        updateProgress(0)
        // Set before the insert or update is issued: a quick write can answer while it is issued.
        isComplate = true
        if (datas.size > 0) {
            // Level 0 stores the pages as a new top-level record through an insert.
            if (level == 0) {
                insertFile()
            } else if (level == 1) {
                // Level 1 appends the new file to the children of datas[positon] and rewrites that
                // entry with an update, not an insert.
                val fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()

                photos!!.creatTime = fileDaoBean.creatTime!!

                fileDaoBean.level = 1
                photos!!.level = 1

                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType ?: ""

                var images = ArrayList<String>()
                var m = 0

                photos!!.paths!!.map {
                    images.add(it)
                    m++
                    updateProgress(m)
                }
                val gson = Gson()
                fileDaoBean.images = gson.toJson(images)
                childDatas.add(fileDaoBean)
                childDatasAll.add(fileDaoBean)
                // The entry's child JSON becomes every former child plus the new file.
                datas[positon].fileDaoBeans = gson.toJson(childDatasAll)
                updateFile(datas[positon])
            } else if (level == 2) {
                // Level 2 places the new file inside the folder childDatas[childPositon], then
                // rebuilds the child list of datas[positon].
                val fileDaoBean = FileDaoBean()
                fileDaoBean.isFolder = false
                fileDaoBean.title = photos!!.title
                fileDaoBean.creatTime = System.currentTimeMillis()

                photos!!.creatTime = fileDaoBean.creatTime!!

                fileDaoBean.level = 2
                photos!!.level = 2

                fileDaoBean.type = contentType
                fileDaoBean.cardType = cardType ?: ""

                var images = ArrayList<String>()
                var m = 0

                photos!!.paths!!.map {
                    images.add(it)
                    m++
                    updateProgress(m)
                }
                val gson = Gson()
                fileDaoBean.images = gson.toJson(images)

                val userType: Type = object : TypeToken<List<FileDaoBean>>() {}.type

                var allDatas: MutableList<FileDaoBean> = ArrayList()
                // A folder with no stored children starts from an empty list, not from parsed
                // JSON.
                if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()) {
                    allDatas = gson.fromJson(childDatas[childPositon].fileDaoBeans, userType)
                }
                allDatas.add(fileDaoBean)
                childDatas[childPositon].fileDaoBeans = gson.toJson(allDatas)



                // Non-folder children are appended after the folders, so the rewritten list holds
                // the folders, one of them now with the new file, followed by the loose files.
                childDatasAll.mapIndexed { index, fileDaoBean ->
                    if (!fileDaoBean.isFolder) {
                        childDatas.add(fileDaoBean)
                    }
                }

                datas[positon].fileDaoBeans = gson.toJson(childDatas)
                updateFile(datas[positon])
            }
        } else {
            // With no folder picked, the record goes to the top level as with level 0.
            insertFile()
        }
    }

    private fun toNext(event: String) {
        // Every call adds new observers to status and id, and the captured event string decides
        // which of them may react. isComplate is set before the insert or update is issued, so the
        // finish-and-navigate branch runs even when the answer comes while toComplate runs.
        mViewModel.status.observe(this) {
            // Each observer only acts for the tag its toNext call was made with, so an insert call
            // ignores status and an update call ignores id.
            if (event == "save_update") {
                // Sets the isrefresh flag in DSMmkvUtil storage before the screen closes.
                DSMmkvUtil.set("isrefresh", true)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                if (isComplate) {
                    if (contentType != 5) {
                        startActivity(
                            Intent(this, DSScanComplateActivity::class.java)
                                .putExtra("id", fileId)
                                .putExtra("photos", photos)
                        )
                    }
                    finish()
                }
            }
        }
        mViewModel.id.observe(this) {
            // For an insert, the emitted value is the new row id, which replaces the fileId from
            // the folder dialog.
            if (event == "save_id_insert") {
                fileId = it.toInt()
                DSMmkvUtil.set("isrefresh", true)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                if (isComplate) {
                    if (contentType != 5) {
                        startActivity(
                            Intent(this, DSScanComplateActivity::class.java)
                                .putExtra("id", fileId)
                                .putExtra("photos", photos)
                        )
                    }
                    finish()
                }
            }
        }
    }

    /**
     * Supplies the layout for the base activity.
     */
    override fun setLayoutId(): Int {
        return R.layout.dd_activity_scan_save
    }

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        intent?.let {
            // Only a non-null Photo fills the title, the preview of the first page and the page
            // count.
            photos = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")
            if (photos != null) {
                findViewById<TextView>(R.id.tv_title).text = photos!!.title
                Glide.with(this)
                    .load(photos!!.paths!![0])
                    .into(findViewById<ImageView>(R.id.iv_photo))
                findViewById<TextView>(R.id.tv_photo_number).text = "${photos!!.paths!!.size}"
            }
        }
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            // The rename dialog is built once, with the title at that moment as its initial text.
            if (editContentDialog == null) {
                editContentDialog = EditContentDialogDS(
                    this,
                    "重命名",
                    "重命名",
                    photos!!.title
                )
            }
            editContentDialog!!.setConfirmListen(object : EditContentDialogDS.OnClickListen {
                override fun onClickConfrim(content: String) {
                    // Empty input is ignored, so the title can never be cleared.
                    if (content.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_title).text = content
                        photos?.title = content
                    }
                }
            })
            editContentDialog!!.show()
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            // A new folder dialog is built on each tap; showNow shows it at once, before the save
            // listener is set.
            fileButtomDialog =
                FileButtomDialogDS(this, mViewModel)
            fileButtomDialog!!.showNow(supportFragmentManager, "fileButtomDialog")
            fileButtomDialog!!.setOnSelectSaveListener(object : FileButtomDialogDS.OnSelectSaveListener {
                override fun save(
                    angle: Int, mdatas: MutableList<FileDaoBean>,
                    nlevel: Int, npositon: Int, mchildPositon: Int,
                    mchildDatasAll: MutableList<FileDaoBean>,
                    mchildTwoDatasAll: MutableList<FileDaoBean>
                ) {
                    fileId = angle
                    datas = mdatas
                    level = nlevel
                    positon = npositon
                    childPositon = mchildPositon
                    childDatasAll = mchildDatasAll
                    childTwoDatasAll = mchildTwoDatasAll
                    // The folders of an earlier pick are not kept.
                    childDatas.clear()
                    // Level 0 shows a fixed label for the top-level home list.
                    if (level == 0) {
                        findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                    } else if (level == 1) {
                        findViewById<TextView>(R.id.tv_save_index).text = mdatas[positon].title.toString()
                    } else {
                        // For deeper levels, the parent's JSON child list is parsed, and only its
                        // folders are kept in childDatas, so childPositon indexes folders only.
                        val s = mdatas[positon].fileDaoBeans
                        if (!s.isNullOrEmpty()) {
                            val listType = object : TypeToken<List<FileDaoBean?>?>() {}.type
                            val gson = Gson()
                            val dbWorryDatas: List<FileDaoBean> = gson.fromJson<List<FileDaoBean>>(
                                datas[positon].fileDaoBeans,
                                listType
                            )
                            if (dbWorryDatas.size > 0) {
                                dbWorryDatas.mapIndexed { index, fileDaoBean ->
                                    if (fileDaoBean.isFolder) {
                                        childDatas.add(fileDaoBean)
                                    }
                                }
                            }
                            // If the parent has no stored children, the label stays as it was and
                            // childDatas stays empty.
                            findViewById<TextView>(R.id.tv_save_index).text =
                                childDatas[childPositon].title.toString()
                        }
                    }
                }
            })
        }

        // Requests storage access, and the gallery copy runs only once both permissions are
        // granted.
        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_save_album), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission(1)
            }
        })


        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_photo), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if (photos != null) {
                    // A single page is shared as one file, and several pages are shared as a list
                    // of files.
                    if (photos!!.paths!!.size == 1) {
                        XTShareFileScan.openFileByApp(this@DSScanSaveActivity, File(photos!!.paths!![0]))
                    } else {
                        val list = ArrayList<File>()
                        photos!!.paths!!.mapIndexed { index, s ->
                            list.add(File(s))
                        }
                        XTShareFileScan.openFileByApp(this@DSScanSaveActivity, list)
                    }
                }
            }
        })

        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_pdf), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if (photos != null) {
                    val daletePath = DSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
                    // One timestamped PDF path receives every page in order through imageToPDF.
                    val file = File("$daletePath/${System.currentTimeMillis()}.pdf")
                    var n = 0
                    if (dialog == null) {
                        dialog = ProgressDialogDS(this@DSScanSaveActivity)
                    }
                    dialog!!.showDialog(supportFragmentManager)
                    updateProgress(0)
                    photos!!.paths!!.mapIndexed { index, s ->
                        n++
                        updateProgress(n)
                        XTShareFileScan.imageToPDF(photos!!.paths!![index], file.absolutePath)
                    }
                    // After the loop, n equals the page count, so the dialog is closed and the PDF
                    // is opened if the file was written.
                    if (n == photos!!.paths!!.size) {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        if (file.exists()) {
                            XTShareFileScan.openPdfByApp(this@DSScanSaveActivity, file)
                        }
                    }
                }
            }
        })

        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_complate), object : DSRxUtils.OnEvent {
            @SuppressLint("SuspiciousIndentation")
            override fun onEventClick() {
                // Starts the completion path only while isLoad is false.
                if (!isLoad) showView()
            }
        })
    }

    /**
     * Observers are not registered here; toNext adds them when a write is issued.
     */
    override fun startObserve() {

    }

    /**
     * Back goes through the same confirmation as the back icon, so it never closes the screen on
     * its own.
     */
    override fun onBackPressed() {
        showBackTip()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The view model is resolved through Koin.
     */
    override fun initVM(): DSCameraViewModel {
        return getViewModel<DSCameraViewModel>()
    }

    override fun initData() {
    }

    /**
     * The "save_update" tag is passed to the view model and then used by toNext to pick the status
     * observer.
     */
    private fun updateFile(fileDaoBean: FileDaoBean) {
        mViewModel.updateFile(fileDaoBean, "save_update")
        toNext("save_update")
    }

    /**
     * The "save_id_insert" tag makes toNext react to the id that the insert emits.
     */
    private fun insertFile(fileDaoBean: FileDaoBean) {
        mViewModel.insertFile(fileDaoBean, "save_id_insert")
        toNext("save_id_insert")
    }
}
