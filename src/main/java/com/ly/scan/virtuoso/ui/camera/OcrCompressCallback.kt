package com.ly.scan.virtuoso.ui.camera

import android.util.Base64
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSToastUtils
import top.zibin.luban.OnCompressListener
import java.io.File

internal class OcrCompressCallback(private val activity: DSPhotoPreviewActivity) :
    OnCompressListener {
    override fun onStart() {

    }

    /**
     * Gets a token first. It then sends the bytes of the compressed file, Base64 encoded with no
     * line breaks, under the "image" key.
     */
    override fun onSuccess(file: File) {
        OcrUtilSup.initOcr(activity, null, object : OcrUtilSup.TokenListener {
            override fun onResult(token: String?) {
                try {
                    val bytes = DSFileUtils.readFileByBytes(file.absolutePath)
                    val enc = String(Base64.encode(bytes, Base64.NO_WRAP),
                        charset("UTF-8"))
                    val map: HashMap<String, String> = HashMap()
                    map["image"] = enc
                    // Without a token the request is not sent, and there is no result.
                    if (!token.isNullOrEmpty()) {
                        activity.mViewModel.redWine(token, map)
                    } else {
                        onError(IllegalStateException("no access token"))
                    }
                } catch (e: Exception) {
                    // Any failure while reading or encoding closes the progress dialog.
                    e.printStackTrace()
                    activity.dialog?.dismiss()
                }
            }
        })
    }

    override fun onError(e: Throwable) {
        activity.dialog?.dismiss()
        DSToastUtils.showShort("无识别结果")
    }
}
