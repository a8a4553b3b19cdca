/*
 * Starts a recognition from the page preview. For business licences and red wine it shows the
 * shared progress dialog, compresses the first page with Luban and hands the resulting file on.
 * Type 3 fetches a token, encodes the image as Base64 and calls businessLicense on the view model;
 * type 2 leaves that work to OcrCompressCallback. For type 3, a missing token or a failed
 * compression goes to BusinessLicenseObserver with null.
 */
package com.ly.scan.virtuoso.ui.camera

import android.util.Base64
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSRxUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Click handler that acts only for contentType 3 and 2; any other value does nothing.
 */
class VerificationEventListener(val activity: DSPhotoPreviewActivity) : DSRxUtils.OnEvent {
    override fun onEventClick() {
        // contentType is read from the activity at click time, so the current value decides the
        // branch.
        when (activity.contentType) {
            3 -> {
                activity.apply {
                    // One progress dialog is created lazily and reused on later clicks.
                    if (dialog == null) {
                        dialog = ProgressDialogDS(activity)
                    }
                    dialog!!.showDialog(supportFragmentManager)
                    // Only the first photo path is used, so photos and paths must be non-null and
                    // non-empty or this throws.
                    var compress = Luban.with(this@VerificationEventListener.activity).load(activity.photos!!.paths!![0])
                    // Luban leaves files under 100 KB uncompressed and passes them on as they are.
                    compress.ignoreBy(100)
                    compress.setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        // file is the compressed copy, or the original when it was under the
                        // threshold.
                        override fun onSuccess(file: File) {
                            // For type 3 the token comes from OcrUtilSup.initOcr, and the upload
                            // happens in its callback after compression reports success.
                            OcrUtilSup.initOcr(activity, null, object : OcrUtilSup.TokenListener {
                                override fun onResult(token: String?) {
                                    try {
                                        // NO_WRAP keeps the Base64 text on one line, so it can be
                                        // sent as a single map value.
                                        val base64Image = String(
                                            Base64.encode(
                                                DSFileUtils.readFileByBytes(file.absolutePath),
                                                Base64.NO_WRAP
                                            ), Charsets.UTF_8
                                        )
                                        val imgParam = HashMap<String, String>()
                                        // The image travels under the key "image", while the token
                                        // is passed to businessLicense as its own argument.
                                        imgParam["image"] = base64Image
                                        // With a null or empty token no request is made, and
                                        // the no-result tip shows.
                                        if (!token.isNullOrEmpty()) {
                                            mViewModel.businessLicense(token, imgParam)
                                        } else {
                                            // Called directly with null, the same path that a
                                            // compression failure takes.
                                            BusinessLicenseObserver(activity).onChanged(null)
                                        }
                                    } catch (e: Exception) {
                                        // On a read or encoding failure the progress dialog is
                                        // dismissed here.
                                        e.printStackTrace();
                                        dialog?.dismiss()
                                    }
                                }
                            })
                        }

                        override fun onError(e: Throwable) {
                            // A compression failure is reported like a missing result, with null.
                            BusinessLicenseObserver(activity).onChanged(null)
                        }
                    })
                    // launch starts the compression, so the click returns at once and the
                    // callbacks arrive later.
                    compress.launch()
                }
            }
            2 -> {
                activity.apply {
                    if (dialog == null) {
                        dialog = ProgressDialogDS(activity)
                    }
                    // Both kinds use the same dialog field, so a type 2 click reuses a dialog
                    // created for type 3.
                    dialog!!.showDialog(supportFragmentManager)

                    var compress = Luban.with(this@VerificationEventListener.activity).load(activity.photos!!.paths!![0])
                    compress.ignoreBy(100)
                    // For type 2 the token comes from OcrUtilSup.initOcr too, and the image goes
                    // as Base64 text to redWine, whose answer startObserve shows.
                    compress.setCompressListener(OcrCompressCallback(activity))
                    compress.launch()
                }
            }
        }
    }
}
