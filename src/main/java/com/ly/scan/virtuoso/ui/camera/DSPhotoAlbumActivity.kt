/*
 * Lets the user pick pictures from the device image store, copies the chosen ones into the app's
 * save folder, and returns them to the caller as one Photo record. initView reads the intent
 * extras that set the selection limit and then asks for storage permission. Once permission is
 * granted, getSystemPhotoList fills paths and binds it to the adapter. Taps on an item's choose
 * icon toggle it and keep isSelectorNumber in step. The next-step button runs showProgress, which
 * copies on a worker thread and updates the dialog, then toPreview wraps the copies with photoOf
 * and finishes with result code 701. paths serves as both the adapter's data and the copy source,
 * and isSelectorNumber is both the limit counter and the number of copies that ends the run.
 */
package com.ly.scan.virtuoso.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSZmChoosePictureAdapter
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ext.copySdcardFile
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSDateUtils
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread

class DSPhotoAlbumActivity : DSBaseActivity() {
    /**
     * Types 3, 4 and 5 switch the list to single selection; the value also picks the record label
     * in photoOf.
     */
    private var contentType = 0
    /**
     * Read from the intent, but used as the limit only when isagin is nonzero.
     */
    var isSelectorqNumber = 0
    var dialog: ProgressDialogDS? = null

    /**
     * The same list instance is handed to the adapter, so click positions index straight into it
     * and isChoose flags set by the adapter are read here during copying.
     */
    var paths: MutableList<DSPhotoAlbumBean> = ArrayList()
    private val mAdapter: DSZmChoosePictureAdapter by lazy { DSZmChoosePictureAdapter(this) }

    /**
     * Sets numberTip when recognised and is stored on the returned Photo, with null turned into an
     * empty string.
     */
    private var cardType: String? = null

    //最多几张
    var numberTip = 20
    /**
     * Holds the paths of the copies, not the album paths; showProgress replaces it before each
     * run.
     */
    var photos: MutableList<String> = ArrayList()

    private var isagin = 0

    //已经选择过的图片
    private var isSelectorNumber = 0
    /**
     * Created once and reused; its listener is replaced on every show, so sure() acts on the
     * latest type.
     */
    var zmPermissionsDialog: XTPermissionsTipDialog? = null
    val ss = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val requester = RxPermissions(this)
        // Only when result.granted is true is the album loaded; otherwise shouldShowRequestPermissionRationale chooses
        // between dialog types 1 and 2.
        requester.requestEach(*ss).subscribe { result ->
            if (result.granted) {
                getSystemPhotoList(this)
            } else {
                if (result.shouldShowRequestPermissionRationale) {
                    //用户拒绝了权限申请
                    showPermissionDialog(1)
                } else {
                    //用户拒绝了并且禁用了某个功能所需要的全部权限
                    showPermissionDialog(2)
                }
            }
        }
    }

    /**
     * Type 1 asks again; type 2 opens this app's system settings page, where the user can grant
     * the permission by hand.
     */
    private fun showPermissionDialog(type: Int) {
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = XTPermissionsTipDialog(this)
        }
        zmPermissionsDialog!!.setOnSelectButtonListener(object : XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package",packageName,null)
                    startActivity(intent)
                }
            }

        })
        zmPermissionsDialog!!.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        // A new list keeps copies from an earlier run out of this result.
        photos = ArrayList()
        if (dialog == null) dialog = ProgressDialogDS(this)
        dialog!!.showDialog(supportFragmentManager)
        // Shows zero before the first copy finishes.
        updateProgress(0)

        var count = 0
        // Only chosen entries with a non-empty path that still exists on disk are copied and
        // counted. The copies are made off the UI thread, so the progress shows as they go.
        thread {
        for (j in paths.indices) {
                if (paths[j].isChoose) {
                    if (paths[j].path.isNullOrEmpty()) continue
                    if (File(paths[j].path).exists()) {
                        // Each copy gets a new file named from the current time in milliseconds and
                        // its index in the album list, and the copy's path, not the album path,
                        // goes into photos.
                        val savePath = XTFileUtilSup.getSaveFile(
                            this,
                            "${System.currentTimeMillis()}_$j.jpg"
                        )
                        paths[j].path.copySdcardFile(savePath.absolutePath)
                        photos.add(savePath.absolutePath)
                        count++
                        updateProgress(count)
                        // Finishes as soon as the count reaches the number selected; for example,
                        // with 3 selected, the third successful copy dismisses the dialog and
                        // returns.
                        if (photos.size == isSelectorNumber) {
                            runOnUiThread {
                                dialog?.dismiss()
                                toPreview()
                            }
                        }
                    }
                }
            }
            // A chosen picture deleted since the list loaded is left out.
            if (photos.size != isSelectorNumber) runOnUiThread {
                dialog?.dismiss()
                // If no chosen file survived, only the dialog closes and the user stays on the
                // album.
                if (photos.isNotEmpty()) toPreview()
            }
        }
    }

    private fun showView() {
        showProgress()
    }

    private fun toPreview() {
        val data = photoOf(contentType, photos, cardType)


        val intent = Intent()
        intent.putExtra("photos", data)
        // The caller reads the Photo from the "photos" extra when the result code is 701.
        setResult(701, intent)
        finish()
    }


    /**
     * Called from the worker thread, so it posts to the UI thread; nothing is drawn once the
     * dialog is no longer showing.
     */
    private fun updateProgress(index: Int) {
        runOnUiThread {
            //更新弹框加载中的显示
            if (dialog != null && dialog!!.dialog != null && dialog!!.dialog!!.isShowing) {
                dialog!!.updateProgress(index, isSelectorNumber)
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.dd_activity_photo_album

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            isSelectorqNumber = it.getIntExtra("isSelectorqNumber", 0)

            isagin = it.getIntExtra("isagin", 0)

            val cardTypeT = it.getStringExtra("cardType")
            cardTypeT?.let {
                cardType = cardTypeT
                // The two-sided layouts allow 2 pictures and the others allow 20; an unrecognised
                // card type keeps the default of 20.
                when (cardType) {
                    "身份证" -> numberTip = 2
                    "户口本(双拼)" -> numberTip = 2
                    "户口本" -> numberTip = 20
                    "行驶证" -> numberTip = 20
                    "卡证(双拼)" -> numberTip = 2
                    "卡证" -> numberTip = 20
                    "银行卡" -> numberTip = 20
                    "护照" -> numberTip = 20
                    "驾驶证" -> numberTip = 20
                }
            }

            // Overrides the card-type limit; for example, isagin=1 with isSelectorqNumber=5 gives
            // a limit of 5 whatever the card type.
            if (isagin != 0) numberTip = isSelectorqNumber
        }

        val titleStatus = findViewById<View>(R.id.ly_top_title)
        DSStatusBarUtil.setPaddingSmart(this, titleStatus)

        // The album is listed only from the permission callback, so nothing shows until access is
        // granted.
        checkAndRequestPermission()

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.iv_choose_state) {
                    // Single selection always leaves the count at 1, whichever item was tapped.
                    if (contentType == 3 || contentType == 4 || contentType == 5) {
                        mAdapter.updateSingleItems(position)
                        isSelectorNumber = 1
                    } else {
                        // At the limit, only a tap on an item not yet chosen is refused, so the
                        // user can still deselect.
                        if (isSelectorNumber == numberTip && !paths[position].isChoose && contentType != 4) {
                            DSToastUtils.showShort("最多支持选择${numberTip}张")
                        } else {
                            mAdapter.updateItems(position)
                            // isChoose is read after updateItems has toggled it, so a newly chosen
                            // item raises the count and a cleared one lowers it.
                            if (paths[position].isChoose) isSelectorNumber++
                            else isSelectorNumber--
                        }
                    }
                    findViewById<TextView>(R.id.tv_selector_number).text =
                        "已选择图片${isSelectorNumber}张"
                }
            }
        })

        val rxt = DSRxUtils

        rxt.doubleClick(findViewById(R.id.tv_next_step), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // At least one picture must be chosen before copying starts.
                if (isSelectorNumber > 0) {
                    if (!isLoad) {
                        showView()
                    }
                } else {
                    DSToastUtils.showShort("请选择图片")
                }
            }
        })
    }

    var isLoad = false

    override fun initData() {
    }
    fun getSystemPhotoList(context: Context) {

        // requestEach emits once for each of the two permissions, so this can run twice; clearing
        // first keeps the list from doubling.
        paths.clear()

        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver

        val mCursor = mContentResolver.query(
            mImageUri, null,
            null,
            null, null
        )

        if (mCursor == null || mCursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        var path: String
        //循环获取图片
        while (mCursor!!.moveToNext()) {
            //获取图片的路径
            path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot, so "IMG_1.JPG" gives "jpg" and is kept; a path
            // with no dot yields the whole path, which never matches and is skipped.
            val substring = path.substring(path.lastIndexOf(".") + 1, path.length)
            val lowercase = substring.toLowerCase()
            if (!(lowercase.equals("jpg") || lowercase.equals("png") || lowercase.equals("jpeg") || lowercase.equals(
                    "bmp"
                ))
            ) {
                continue
            }

            // Entries the media store still lists but whose file is gone are dropped.
            if (File(path).exists()) {
                val photoAlbumBean = DSPhotoAlbumBean()
                photoAlbumBean.path = path
                paths.add(photoAlbumBean)
            }
        }
        try {
            mCursor.close()
        } catch (e: Exception) {
        }

        // The adapter is attached only after the list is filled.
        val rv_photo_album = findViewById<RecyclerView>(R.id.rv_photo_album)
        rv_photo_album.adapter = mAdapter
        mAdapter.setNewInstance(paths)

    }

    companion object {
        /** The pages as a new record of [contentType]; the camera screen builds its shots the same way. */
        fun photoOf(contentType: Int, photos: MutableList<String>, cardType: String?): Photo {
            // Any other value gives an empty label.
            val spWhere = when (contentType) {
                0 -> "文档扫描"
                1 -> "拍图识字"
                2 -> "红酒识别"
                3 -> "营业执照核验"
                4 -> "试卷分析"
                5-> "拉伸图像恢复"
                else -> ""
            }

            val time = System.currentTimeMillis()
            // The title is the label followed by the formatted current time, and the same
            // millisecond value is stored as the last field.
            return Photo(photos, spWhere, (spWhere + DSDateUtils.convertMsToDate(time)), cardType?:"", 0, time)
        }
    }
}
