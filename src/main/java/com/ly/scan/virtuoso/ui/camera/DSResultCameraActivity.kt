/*
 * Shows the image whose file path arrives in the "savePath" extra and lets the user save it or
 * leave. While the completion button reads "保存", a debounced click registers the path with the
 * system media store and prepends it to the "templates" list in shared preferences. Two seconds
 * later the button is relabelled, so the next click finishes the activity. The close button
 * finishes only after the quit dialog is confirmed.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.DSQuitTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.SharedPreUtils

/**
 * @desc 扫描结果拍摄页面
 */
class DSResultCameraActivity : DSBaseActivity() {

    var mImageUri: String? = null
    // 是否保存
    var isSavePic = false

    private val mHandler = Handler()
    /**
     * Posted two seconds after a successful save. Relabelling the button to "完成" turns later
     * clicks from saving into finishing, and isSavePic stays true.
     */
    private val mGoUnlockTask = Runnable {
        dismissProgressDialog()
        val tvCompete = findViewById<TextView>(R.id.tv_complte)
        tvCompete.text = "完成"
        Toast.makeText(this@DSResultCameraActivity, "保存成功", Toast.LENGTH_SHORT).show()
    }
    private var DSQuitTipDialog: DSQuitTipDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_comic_camera_wm
    }

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        mImageUri = intent.getStringExtra("savePath")
        Glide.with(this).load(mImageUri).into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The dialog is created once and reused; its listener is set again on every click.
            if (DSQuitTipDialog == null) {
                DSQuitTipDialog = DSQuitTipDialog(this@DSResultCameraActivity)
            }
            DSQuitTipDialog!!.setOnSelectButtonListener(object : DSQuitTipDialog.OnSelectQuitListener {
                override fun sure() {
                    finish()
                }
            })
            DSQuitTipDialog!!.show()
        }
        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_complte), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val tvCompete = findViewById<TextView>(R.id.tv_complte)
                if (tvCompete.text.equals("保存")) {
                    // isSavePic blocks a second save both while one is running and after one
                    // succeeds.
                    if (mImageUri != null && !isSavePic)
                        savePicture()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * 保存拍摄的图片
     */
    private fun savePicture() {
        //防多次点击，让后面不做任何操作
        isSavePic = true

        if (mImageUri == null)
            return

        showProgressDialog(R.string.saveing)

        /** 其次把文件插入到系统图库  */
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, mImageUri)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$mImageUri")))
        } catch (e: Exception) {
            e.printStackTrace()
            dismissProgressDialog()
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            // Clearing the flag after a failure lets the user press save again.
            isSavePic = false
            return
        }

        //保存模板
        var tList = mutableListOf<String>()
        // Newest paths go first: a stored [a, b] becomes [new, a, b]. A null or empty stored list
        // becomes [new]. Duplicates are kept.
        tList = SharedPreUtils.getInstance().getDataList<String>("templates")

        if (tList != null && tList.size > 0) {
            tList.add(0, mImageUri!!)
        } else {
            tList = mutableListOf()
            tList.add(mImageUri!!)
        }

        SharedPreUtils.getInstance().setDataList("templates", tList)

        // Removing first keeps at most one relabel task pending.
        mHandler.removeCallbacks(mGoUnlockTask)
        mHandler.postDelayed(mGoUnlockTask, (2 * 1000).toLong())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending relabel task so it never touches views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
