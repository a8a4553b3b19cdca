/*
 * Runs a photo translation: it compresses the captured image with Luban, gets a token from
 * OcrUtilSup, and sends the image plus language fields as a multipart request through
 * DSCameraViewModel. The view model's translation LiveData returns a Base64 image that is decoded
 * and shown. Its tanslationsError LiveData resets the screen and shows a tip that closes the
 * activity. The fields pasteImg, decodedByte and type are shared state: the first two gate saving
 * and image toggling, and type records which image is on screen. Saving writes the bitmap to a
 * file, inserts a FileDaoBean and finishes once the view model reports the matching status tag.
 */
package com.ly.scan.virtuoso.ui.translate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ext.saveBitmap
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSDateUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSRxUtils.doubleClick
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_translation.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 拍照翻译界面
 */
class DSTranslationActivity :
    DSBaseVMActivity<DSCameraViewModel>() {
    /**
     * from and to are the codes sent as the "from" and "to" form fields, while fromTxt and toTxt
     * are only the labels shown in tv_form and tv_to; initView replaces all four from intent
     * extras.
     */
    private var to: String = "en"
    private var from: String = "auto"
    private var fromTxt: String = "自动检测"
    private var toTxt: String = "英语"
    /**
     * Source image path passed in the "photos" extra; it is loaded with Glide for display and
     * handed to Luban, and translation starts only when it is non-null.
     */
    private var photos: String? = null
    /**
     * Base64 text of the translated image from the view model; the error observer sets it to an
     * empty string so the save and toggle checks fail.
     */
    private var pasteImg: String? = null
    private var translationDialog: TranslationDialog? = null
    private var dialog: ProgressDialogDS? = null
    private var progressDisposable: Disposable? = null
    private var commonTipDialog: CommonTipDialogDS? = null
    private var commonTipDialogJS: CommonTipDialogDS? = null
    /**
     * Which image is showing: 1 for the translated bitmap, 0 for the original photo; the image tap
     * handler flips it.
     */
    private var type: Int = 1
    private var isLoad = false
    private var decodedByte: Bitmap? = null

    override fun setLayoutId() = R.layout.activity_translation

    /**
     * The hint text depends on type: 1 offers the original, otherwise it offers the translation.
     * intervalRange(0, 4, 0, 1, SECONDS) emits at 0, 1, 2 and 3 seconds and completes right after
     * the fourth emission, so tv_qh is hidden about three seconds after it appears.
     */
    private fun downTime(type: Int) {
        this.type = type
        tv_qh.visibility = View.VISIBLE
        if (this.type == 1) {
            tv_qh.text = "点击图片切换原图"
        } else {
            tv_qh.text = "点击图片切换译图"
        }
        // 4 秒后隐藏切换提示
        progressDisposable =
            Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext { }
                .doOnComplete {
                    tv_qh.visibility = View.GONE
                }
                .subscribe()
    }

    override fun initVM() =
        getViewModel<DSCameraViewModel>()

    override fun initData() {

    }

    /**
     * Each button routes through DSRxUtils.doubleClick or a plain listener. Back and close go
     * through the confirm dialog instead of finishing directly.
     */
    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this@DSTranslationActivity, rl_top)
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(false)
        statusBar.init()
        iv_close.setOnClickListener {
            showBackTip()
        }
        iv_back.setOnClickListener {
            showBackTip()
        }
        iv_close.setOnClickListener {
            showBackTip()
        }
        // Extras overwrite the default language pair, and the labels are refreshed right away so
        // they match what will be sent.
        intent?.let {
            photos = it.getStringExtra("photos")
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()
            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()
            tv_form.text = fromTxt
            tv_to.text = toTxt

        }
        // With a photo present, the original is displayed while startTranslation runs in the
        // background; without one, the screen stays idle.
        if (photos != null) {
            Glide.with(this).load(photos).into(iv_translation_content)
            startTranslation()
        }

        doubleClick(tv_agin_shoot, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if (commonTipDialog == null) {
                    commonTipDialog =
                        CommonTipDialogDS(this@DSTranslationActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
                }
                // commonTipDialog is shared with showBackTip, so the title and message are set
                // again after show(). The dialog may have been built with the other text.
                commonTipDialog?.setConfirmListen(object : CommonTipDialogDS.OnClickListen {
                    override fun onClickConfrim() {
                        finish()
                    }

                })
                commonTipDialog?.show()
                commonTipDialog?.setTitle("重拍替换")
                commonTipDialog?.setType("重拍替换将删除当前图片，确定重拍吗？")
            }
        })
        doubleClick(tv_save, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // Saving needs both the Base64 text and the decoded bitmap; if either is missing,
                // the failure tip appears instead.
                if (pasteImg.isNullOrEmpty() || decodedByte == null) {
                    showTip()
                } else {
                    if (!isLoad) {
                        save()
                    }
                }

            }
        })
        doubleClick(iv_translation_content, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // Toggling works only after a successful translation. The old hint timer is
                // disposed before downTime starts a new one, so it cannot hide the fresh hint
                // early.
                if (!pasteImg.isNullOrEmpty() && decodedByte != null) {
                    if (type == 1) {
                        photos?.let {
                            Glide.with(this@DSTranslationActivity).load(it)
                                .into(iv_translation_content)
                        }
                        type = 0
                    } else {
                        iv_translation_content.setImageBitmap(decodedByte)
                        type = 1
                    }
                    progressDisposable?.dispose()
                    downTime(type)
                }
            }
        })
        // Confirming a new language pair updates the fields and labels and then calls
        // startTranslation again on the same photo.
        doubleClick(ly_translation, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if (translationDialog == null) {
                    translationDialog = TranslationDialog(this@DSTranslationActivity)
                }
                translationDialog?.showDialog(supportFragmentManager)
                translationDialog?.setOnSelectButtonListener(object :
                    TranslationDialog.OnSelectContentListener {
                    override fun sure(
                        mfrom: String,
                        mto: String,
                        mfromTxt: String,
                        mtoTxt: String,
                    ) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        tv_form.text = fromTxt
                        tv_to.text = toTxt
                        startTranslation()
                    }

                })
            }
        })
    }

    /**
     * The confirm listener is reassigned on every call, so confirming always finishes the activity
     * whichever text the shared dialog was last given.
     */
    private fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog =
                CommonTipDialogDS(this@DSTranslationActivity, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog?.setConfirmListen(object : CommonTipDialogDS.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog?.show()
        commonTipDialog?.setTitle("提示")
        commonTipDialog?.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    override fun startObserve() {
        // On a non-empty result, the Base64 text is decoded with Base64.DEFAULT into a bitmap, the
        // scanning overlay is hidden, retake and save are shown, and the hint starts in state 1
        // (translated image showing).
        mViewModel.translation.observe(this, Observer {
            pasteImg = it.pasteImg
            if (!pasteImg.isNullOrEmpty()) {
                tv_agin_shoot.visibility = View.VISIBLE
                tv_save.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                scanner_view.visibility = View.GONE
                DSToastUtils.showShort("翻译成功")
                val decodedString: ByteArray = Base64.decode(pasteImg, Base64.DEFAULT)
                decodedByte =
                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                iv_translation_content.setImageBitmap(decodedByte)
                downTime(1)
            }
        })
        // Only a true value acts. It clears the translated state so save and toggle do nothing,
        // then restores the close button and shows the failure tip.
        mViewModel.tanslationsError.observe(this, Observer {
            if (it) {
                decodedByte = null
                pasteImg = ""
                tv_agin_shoot.visibility = View.GONE
                tv_save.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
                showTip()

            }
        })
    }

    /**
     * The dialog is created once with an empty title and the extra false argument, and its confirm
     * closes the activity.
     */
    private fun showTip() {
        if (commonTipDialogJS == null) {
            commonTipDialogJS =
                CommonTipDialogDS(
                    this@DSTranslationActivity, "",
                    "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
                    false
                )
        }
        commonTipDialogJS?.show()
        commonTipDialogJS?.setConfirmListen(object : CommonTipDialogDS.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }

        })
    }

    /**
     * The file name is the current milliseconds plus ".png", inside the directory chosen by
     * XTFileUtilSup.getSaveFile. Failure to write dismisses the progress dialog and shows a toast;
     * success goes on to the database insert.
     */
    private fun save() {
        if (dialog == null) {
            dialog = ProgressDialogDS(this@DSTranslationActivity, 1)
        }
        dialog?.showDialog(supportFragmentManager)
        val dest: File =
            XTFileUtilSup.getSaveFile(
                this@DSTranslationActivity,
                "${System.currentTimeMillis()}.png"
            )
        if (decodedByte!!.saveBitmap(dest)) {
            val time = System.currentTimeMillis()
            val fileDaoBean = FileDaoBean()
            fileDaoBean.isFolder = false
            fileDaoBean.title = "拍照翻译${
                DSDateUtils.convertMsToDate(
                    time
                )
            }"
            fileDaoBean.creatTime = time
            fileDaoBean.level = 0
            fileDaoBean.type = 6
            val strings: MutableList<String> = mutableListOf()
            strings.add(dest.getAbsolutePath())
            // images holds a JSON array with one absolute path, for example
            // ["/dir/1712345678901.png"].
            val json = Gson().toJson(strings)
            fileDaoBean.images = json
            mViewModel.insertFile(fileDaoBean, "translation_save_insert")
            // The observer acts only on the tag passed to insertFile. It then sets the "isrefresh"
            // flag in DSMmkvUtil, returns result code 996 and finishes.
            mViewModel.status.observe(this, Observer {
                if (it == "translation_save_insert") {
                    dialog?.dismiss()
                    DSMmkvUtil.set("isrefresh", true)
                    var intent = Intent()
                    setResult(996, intent)
                    finish()
                }
            })
        } else {
            dialog?.dismiss()
            DSToastUtils.showShort("保存失败")
        }
    }

    /**
     * The system back key gets the same confirmation as the on-screen back and close buttons.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the hint timer stops its completion from touching tv_qh after the activity is
        // gone.
        progressDisposable?.dispose()
    }

    /**
     * Resets the screen to the scanning state, then chains compression, token fetch and request. A
     * compression error or an empty token sets tanslationsError, which drives the error observer.
     */
    internal fun startTranslation() {
        tv_agin_shoot.visibility = View.GONE
        tv_save.visibility = View.GONE
        iv_close.visibility = View.VISIBLE
        scanner_view.setText("")
        scanner_view.visibility = View.VISIBLE
        Luban.with(this)
            .load(photos)
            .ignoreBy(1e2.toInt())
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    OcrUtilSup.initOcr(
                        this@DSTranslationActivity,
                        null,
                        object : OcrUtilSup.TokenListener {
                            override fun onResult(tokenStr: String?) {
                                // Each text field is wrapped by getMutil as a multipart/form-data
                                // body. "v" is "3" and "paste" is "1" on every request.
                                val params: HashMap<String, RequestBody> = HashMap<String, RequestBody>()
                                params["from"] = getMutil(from)
                                params["to"] = getMutil(to)
                                params["v"] = getMutil("3")
                                params["paste"] = getMutil("1")
                                // Without a token no request is sent, and the failure tip shows.
                                if (!tokenStr.isNullOrEmpty()) {
                                    mViewModel.getTranslation(
                                        tokenStr,
                                        params,
                                        getMultPart(file, "image")
                                    )
                                } else {
                                    mViewModel.tanslationsError.value = true
                                }
                            }

                        })
                }

                override fun onError(e: Throwable) {
                    mViewModel.tanslationsError.value = true
                }
            })
            .launch()

    }

    /**
     * Wraps the file as a form-data part under the given field name, keeping the file's own name
     * as the filename; startTranslation passes "image".
     */
    fun getMultPart(file: File, params: String): MultipartBody.Part {
        val requestFile: RequestBody =
            file.asRequestBody("File".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(
            params,
            file.name,
            requestFile
        )
    }

    /**
     * Turns a plain string into a request body with the multipart/form-data media type, for use as
     * a text field in the params map.
     */
    fun getMutil(obj: String): RequestBody {
        return obj.toRequestBody("multipart/form-data".toMediaTypeOrNull())
    }
}
