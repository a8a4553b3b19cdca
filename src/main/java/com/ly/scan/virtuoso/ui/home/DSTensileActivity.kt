/*
 * Restores a stretched image and saves the result as a new file record. The screen shows the first
 * path of the Photo passed in the intent. When the right button reads "下一步", the image is
 * compressed, base64-encoded and sent with an OCR token to the view model's stretchRestore. The
 * restored image comes back through DSStretchRestoreData in startObserve. It is written to a PNG
 * and inserted as a FileDaoBean, and once the id arrives, toComplate switches the button to "重命名",
 * which opens a rename dialog. The button text is the state that picks the flow, and failures go
 * through showTip, whose confirm finishes the activity.
 */
package com.ly.scan.virtuoso.ui.home

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ext.saveBitmap
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import kotlinx.android.synthetic.main.activity_tensile.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class DSTensileActivity : DSBaseVMActivity<DSCameraViewModel>() {
    /**
     * Read from the "photos" intent extra: its first path is the source image, and its title seeds
     * the saved record and the rename dialog.
     */
    private var photos: Photo? = null
    private var commonTipDialogJS: CommonTipDialogDS? = null
    /**
     * Set only after a restored bitmap is saved; the rename flow writes its title and relies on
     * the id filled in when the insert completes.
     */
    private var photoDaoBean: FileDaoBean? = null
    private var editContentDialog: EditContentDialogDS? = null
    private var progressDialog: ProgressDialogDS? = null
    private var isLoad = false

    /**
     * Builds the failure dialog once and reuses it; confirming finishes the activity, so every
     * failure path ends the screen.
     */
    fun showTip() {
        if (commonTipDialogJS == null) {
            commonTipDialogJS = CommonTipDialogDS(this, "", "图片恢复失败", false)
        }
        commonTipDialogJS!!.show()
        commonTipDialogJS!!.setConfirmListen(object : CommonTipDialogDS.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    /**
     * Returns nothing itself: a successful request surfaces later through DSStretchRestoreData in
     * startObserve, while compression, token and encoding failures dismiss the progress dialog and
     * show the tip here.
     */
    private fun startTensile() {
        //拉伸之前先压缩一下图片
        Luban.with(this)
            .load(photos!!.paths!![0])
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    // The token is fetched only after compression, so the encoded bytes are those
                    // of the compressed file, not the original path.
                    OcrUtilSup.initOcr(this@DSTensileActivity, null, object : OcrUtilSup.TokenListener {
                        override fun onResult(token: String?) {
                            try {
                                val bytes: ByteArray =
                                    DSFileUtils.readFileByBytes(file.absolutePath)
                                // NO_WRAP gives one base64 line with no newline breaks, which is
                                // the value placed under the "image" key.
                                val fileImage = String(
                                    Base64.encode(bytes, Base64.NO_WRAP)
                                )
                                val hashMap: HashMap<String, String> =
                                    HashMap()
                                hashMap["image"] = fileImage
                                // A null or empty token never reaches stretchRestore; it takes the
                                // failure path instead.
                                if (!token.isNullOrEmpty()) {
                                    mViewModel.stretchRestore(token, hashMap)
                                } else {
                                    progressDialog?.dismiss()
                                    showTip()
                                }
                            } catch (e: Exception) {
                                // Any exception while reading or encoding the file ends in the
                                // same dismiss-and-tip path as a missing token.
                                e.printStackTrace()
                                progressDialog?.dismiss()
                                showTip()
                            }
                        }
                    })
                }

                override fun onError(e: Throwable) {
                    progressDialog?.dismiss()
                    showTip()
                }
            })
            .launch()
    }

    /**
     * Changing tv_right to "重命名" is what routes later clicks to the rename branch instead of
     * starting another restore.
     */
    fun toComplate(path: String) {
        tv_right.text = "重命名"
        iv_back.setImageResource(R.mipmap.ic_home_back)
        tv_title.text = photos!!.title
        Glide.with(this).load(path).into(iv_tensile_content)
    }

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, rl_top)
        val intent = intent
        if (intent != null) {
            // If there is no intent extra, photos stays null and no preview is loaded.
            photos = intent.getParcelableExtra("photos")
        }
        if (photos != null) {
            Glide.with(this).load(photos!!.paths!![0]).into(iv_tensile_content)
        }
        iv_back.setOnClickListener {
            // The back button stores "isFirst" = true in MMKV before closing.
            DSMmkvUtil.set("isFirst", true)
            finish()
        }
        tv_title.text = "拉伸图像恢复"
        tv_right.text = "下一步"
        DSRxUtils.doubleClick(tv_right, object :
                DSRxUtils.OnEvent {
                override fun onEventClick() {
                    // The branch is chosen by the button's current text, set to "下一步" here and to
                    // "重命名" by toComplate.
                    var toString = tv_right.text.toString()
                    if (toString.trim() == "下一步") {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialogDS(this@DSTensileActivity,2)
                        }
                        progressDialog!!.showDialog(supportFragmentManager)
                        // The progress bar has two steps: 0 of 2 here, 1 of 2 once the restored
                        // bitmap is saved, and 2 of 2 when the insert id arrives.
                        progressDialog!!.updateProgress(0,2)
                        startTensile()
                    } else if ((tv_right.text.toString().trim() == "重命名")) {
                        // The rename dialog is created only on the first rename click and reused
                        // afterwards; the confirm listener is set again on every click.
                        if (editContentDialog == null) {
                            val title = photos!!.title
                            editContentDialog = EditContentDialogDS(
                                this@DSTensileActivity,
                                "重命名",
                                tv_title.text.toString().trim(),
                                title
                            )
                        }
                        editContentDialog!!.setConfirmListen(object :
                                EditContentDialogDS.OnClickListen {
                                override fun onClickConfrim(content: String) {
                                    // Empty input is ignored, so the title and the stored record
                                    // stay unchanged.
                                    if (content.isNotEmpty()) {
                                        photoDaoBean!!.title = content
                                        mViewModel.updateFile(
                                            photoDaoBean!!,
                                            "update_tensile_insert"
                                        )
                                        mViewModel.status.observe(
                                            this@DSTensileActivity,
                                            Observer {
                                                // Only the "update_tensile_insert" status belongs to
                                                // this rename; it sets the "isrefresh" flag and
                                                // shows the new title.
                                                if (it.equals("update_tensile_insert")) {
                                                    DSMmkvUtil.set("isrefresh", true)
                                                    tv_title.text = content
                                                }
                                            })
                                    }
                                }
                            })
                        editContentDialog!!.show()
                    }
                }

            })
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_tensile
    }

    override fun initVM(): DSCameraViewModel {
        return getViewModel(clazz = DSCameraViewModel::class)
    }

    override fun startObserve() {
        //拉伸恢复
        mViewModel.DSStretchRestoreData.observe(this, Observer {
            // A null response or an empty image string is treated as a failed restore.
            if (it != null && !it.image.isNullOrEmpty()) {
                val list = ArrayList<String>()
                val bytes = Base64.decode(it.image, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // The file name is the current time in milliseconds plus ".png", so each restore
                // writes a new file.
                val file = XTFileUtilSup.getSaveFile(
                    this,
                    System.currentTimeMillis().toString() + ".png"
                )
                // If saveBitmap returns false, nothing is inserted and the failure path runs.
                if (saveBitmap(bitmap!!, file)) {
                    photoDaoBean = FileDaoBean()
                    photoDaoBean!!.isFolder = false
                    photoDaoBean!!.title = photos!!.title
                    photoDaoBean!!.creatTime = System.currentTimeMillis()
                    photoDaoBean!!.level = 0
                    photoDaoBean!!.type = 5
                    list.add(file.absolutePath)
                    // The record stores its images as a JSON array holding the one saved path,
                    // e.g. ["<save dir>/<millis>.png"], alongside type 5 and level 0.
                    photoDaoBean!!.images = Gson().toJson(list)
                    mViewModel.insertFile(photoDaoBean!!, "save_tensile_insert")
                    // The emitted id is stored on the bean so a later rename updates this row; the
                    // dialog then closes and the screen switches to the completed view.
                    mViewModel.id.observe(this, Observer {
                        photoDaoBean!!.id = it.toInt()
                        progressDialog?.apply { 
                            this.updateProgress(2,2)
                            this.dismiss()
                        }
                        toComplate(file.absolutePath)
                    })
                    // This runs right after the insert is requested, before the id arrives, so the
                    // bar shows 1 of 2 while inserting.
                    progressDialog?.updateProgress(1,2)
                }else {
                    // The tip is shown only when a progress dialog exists; if progressDialog is
                    // null, this failure shows nothing.
                    progressDialog?.let {
                        it.dismiss()
                        showTip()
                    }
                }
            } else {
                progressDialog?.let {
                    it.dismiss()
                    showTip()
                }
            }
        })
    }
}
