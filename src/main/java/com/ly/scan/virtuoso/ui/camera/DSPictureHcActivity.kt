/*
 * Shows a picked image under a looping Lottie animation, compresses it with Luban, and sends it
 * Base64-encoded with a stored access token to one of two remote image services, chosen by the
 * type extra. The returned image is saved to a file. initView reads the extras and starts the
 * preview, and initData compresses the image and sends the request. getSelfieAnime or getDehaze
 * makes the call on an IO coroutine, stores savePath and switches to the main thread for updateUi.
 * toPictureComposition does nothing until savePath is set. onDestroy cancels the animation, the
 * stored job and any pending handler messages.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.BD_URL
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.bean.DSComicBean
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.Base64Util
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.util.FileUtils
import java.io.File
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 图片处理页面：压缩所选图片后上传转换，并展示处理结果
 */
class DSPictureHcActivity : DSBaseActivity() {

    /**
     * Picks the request in initData: 1 calls getSelfieAnime, 6 calls getDehaze, and any other
     * value sends nothing. It defaults to 1 when the extra is missing.
     */
    var type = 1
    /**
     * Path from the imageUri extra; initData compresses the file found at this path.
     */
    var iamgeUris : String ?=null

    private val mHandler = Handler()
    var configs : DSComicBean?=null
    /**
     * Set only after a remote result is decoded and saved; while it is null, toPictureComposition
     * returns without leaving the page.
     */
    var savePath : String?=null
    var mImageUri : String?=null
    /**
     * Job of the latest request, kept so onDestroy can cancel it.
     */
    var lanuch: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_picture_composition_wm
    }


    override fun initView(savedInstanceState: Bundle?) {
        val status: LinearLayout = findViewById(R.id.ll_bg)
        DSStatusBarUtil.setPaddingSmart(this, status)
        type = intent.getIntExtra("type", 1)
        iamgeUris =intent?.getStringExtra("imageUri")
        // Starts the preview only when the extra is present; the upload itself runs later, from
        // initData.
        intent?.getStringExtra("imageUri")?.let { toCreateComicImage(it) }
        val unLock: LinearLayout = findViewById(R.id.ly_view_unlock_video)
        // The unlock view leaves the page only once a result has been saved, because
        // toPictureComposition checks savePath first.
        DSRxUtils.doubleClick(unLock, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                toPictureComposition()
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener { finish() })
    }
    private fun toCreateComicImage(mImageUri :String){
        this.mImageUri = mImageUri

        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<LottieAnimationView>(R.id.iv_composition).setAnimation("xjsm.json")
        findViewById<LottieAnimationView>(R.id.iv_composition).playAnimation()
    }

    override fun initData() {
        val file = FileUtils.getFileByPath(iamgeUris)
        // 压缩图片后再上传
        val builder = Luban.with(this).load(file)
        builder.setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File?) {
                    // Encodes the bytes of the compressed file, not the original, as the image
                    // field of the request.
                    val base64 = Base64Util.encode(DSFileUtils.readFileByBytes(file!!.absolutePath))
                    when (type) {
                        1 -> {
                            // Both branches build the same image and access_token map and differ
                            // only in which request method receives it.
                            val map = LinkedHashMap<String, Any>()
                            map["image"] = base64!!
                            map["access_token"] = DSMmkvUtil.getString("access_token") ?: ""
                            getSelfieAnime(map)
                        }
                        6 -> {
                            val getDehazeMap = LinkedHashMap<String, Any>()
                            getDehazeMap["image"] = base64!!
                            getDehazeMap["access_token"] = DSMmkvUtil.getString("access_token") ?: ""
                            getDehaze(getDehazeMap)
                        }
                    }
                }

                // A compression failure only dismisses the progress dialog, so no request is sent.
                override fun onError(e: Throwable) {
                    dismissProgressDialog()
                }
            }).launch()
    }

    private fun toPictureComposition() {
        if (savePath==null) {
            return
        }
        when (type) {
            // Types 1, 2, 4, 5 and 6 open the result screen with the saved path; this page
            // finishes for every type.
            1,2,4,5,6 -> {
                val intent = Intent(this, DSResultCameraActivity::class.java)
                intent.putExtra("savePath", savePath)
                startActivity(intent)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<LottieAnimationView>(R.id.iv_composition).cancelAnimation()
        lanuch?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

    fun getSelfieAnime(map: Map<String,Any>)
    {
        // Runs on the IO dispatcher so the network call, decoding and file write stay off the main
        // thread; the view changes go back through withContext.
        lanuch= CoroutineScope(Dispatchers.IO).launch {
            try {
                val mService =
                    SupRetrofitClientDS(BD_URL).service
                configs = mService.getSelfieAnime(map)
                // A log_id of 18 finishes the page without saving anything. Any other value
                // decodes the returned Base64 image into a bitmap and writes it through
                // FileUtils.saveBitmap.
                if (configs!!.log_id!= 18L) {
                    val bp: Bitmap? = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                    savePath = FileUtils.saveBitmap(bp,this@DSPictureHcActivity)
                    withContext(Dispatchers.Main) { updateUi() }
                } else {
                    finish()
                }

            } catch (exception : UnknownHostException){
                DSToastUtils.showShort("请检查网络")
                finish()
            } catch (e : Exception) {
                DSToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }
    /**
     * Follows the same flow as getSelfieAnime and differs only in the service method it calls.
     */
    fun getDehaze(map: Map<String,Any>)
    {
        lanuch= CoroutineScope(Dispatchers.IO).launch {
            try {
                val mService =
                    SupRetrofitClientDS(BD_URL).service
                configs = mService.getDehaze(map)
                if (configs!!.log_id!= 18L) {
                    val bp: Bitmap? = FileUtils.bytes2Bitmap(Base64Util.decode(configs!!.image))
                    savePath = FileUtils.saveBitmap(bp,this@DSPictureHcActivity)
                    withContext(Dispatchers.Main) { updateUi() }
                } else {
                    finish()
                }

            } catch (exception : UnknownHostException){
                DSToastUtils.showShort("请检查网络")
                finish()
            } catch (e : Exception) {
                DSToastUtils.showShort("图像识别失败，请重新选择图片")
                finish()
            }
        }
    }

    /**
     * Runs on the main thread only after savePath has been set, so ly_title_top appears once the
     * unlock view can act.
     */
    fun updateUi(){
        findViewById<LottieAnimationView>(R.id.iv_composition).pauseAnimation()
        var mIv_composition= findViewById<ImageView>(R.id.iv_composition)
        mIv_composition.visibility=View.GONE
        var mTv_composition_tip= findViewById<TextView>(R.id.tv_composition_tip)
        mTv_composition_tip.visibility=View.GONE
        var ll_tip= findViewById<LinearLayout>(R.id.ly_title_top)
        ll_tip.visibility=View.VISIBLE
    }



}
