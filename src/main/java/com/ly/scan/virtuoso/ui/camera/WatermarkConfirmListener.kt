/*
 * Applies or clears the text watermark on the preview's pages once the edit dialog confirms. Empty
 * text drops marketPhotos and puts the unmarked photos.paths back into the adapter. For
 * contentType 9 with one of the three listed card labels, it also refreshes the iv_one/iv_two
 * layout. Other text copies photos into marketPhotos, shows the progress dialog, and on a
 * background thread compresses each page with Luban, decodes and rotates it, and passes it to
 * activity.addMarket. Each stamped page advances the progress on the UI thread, and the last page
 * index closes the dialog and shows marketPhotos.paths.
 */
package com.ly.scan.virtuoso.ui.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ext.readPictureDegree
import com.ly.scan.virtuoso.ext.rotateBitmap
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import kotlin.concurrent.thread

internal class WatermarkConfirmListener(private val activity: DSPhotoPreviewActivity) :
    EditContentDialogDS.OnClickListen {
    override fun onClickConfrim(content: String) {
        // Both branches end by giving mAdapter a path list; only the non-empty branch starts
        // background work.
        if (content.isEmpty()) {
            //清空水印
            activity.marketPhotos = null
            // A fresh list, so copyPhotos.paths is a separate list object from photos.paths even
            // though it holds the same path strings.
            val strings: MutableList<String> = arrayListOf()
            // The layered two-image layout is used only when contentType is 9 and cardType is
            // non-null and contains one of the three labels; every other case just shows
            // photos.paths.
            if (activity.contentType == 9) {
                if (activity.cardType != null && (activity.cardType!!.contains("身份证") || activity.cardType!!.contains(
                        "户口本(双拼)"
                    ) || activity.cardType!!.contains("卡证(双拼)"))
                ) {
                    //显示分层布局
                    strings.addAll(activity.photos!!.paths!!)
                    activity.copyPhotos = Photo(
                        strings,
                        activity.photos!!.type,
                        activity.photos!!.title,
                        activity.cardType ?: "",
                        0,
                        activity.photos!!.creatTime
                    )
                    val count = activity.copyPhotos!!.paths!!.size
                    // Index 0 goes to iv_one and every later index to iv_two, so with three paths
                    // iv_two ends up showing the third one.
                    for (i in 0 until count) {
                        if (i == 0) {
                            //第一页
                            Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                .into(activity.findViewById<ImageView>(R.id.iv_one))
                        } else {
                            //第二页
                            Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                .into(activity.findViewById<ImageView>(R.id.iv_two))
                        }
                    }
                    // The adapter gets the copied list, not photos.paths itself.
                    activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                } else {
                    // 其他类型
                    activity.mAdapter.setNewInstance(activity.photos!!.paths)
                }
            } else {
                activity.mAdapter.setNewInstance(activity.photos!!.paths)
            }
        } else {
            //图片添加水印
            val strings: MutableList<String> = arrayListOf()
            // Copying means changes made through marketPhotos.paths do not alter the list held by
            // photos.paths.
            strings.addAll(activity.photos!!.paths!!)
            activity.marketPhotos = Photo(
                strings,
                activity.photos!!.type,
                activity.photos!!.title,
                activity.cardType ?: "",
                0,
                activity.photos!!.creatTime
            )
            activity.marketPhotos?.let {
                // The progress dialog is created once and kept on the activity, so later watermark
                // runs reuse it.
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogDS(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Counts pages that decoded and were passed to addMarket; failed pages never
                // increment it, so the bar can end below the page count.
                var downlength = 0
                activity.updateProgress(downlength)
                thread {//异步压缩并添加水印
                    // One Luban job is built and launched per page index; each listener captures
                    // its own i, which decides which view, progress step and closing step it
                    // triggers.
                    for (i in it.paths!!.indices) {
                        val builder = Luban.with(activity).apply {
                            load(it.paths!![i])
                            setQuality(100)
                            setCompressListener(object : OnCompressListener {
                                override fun onStart() {

                                }

                                override fun onSuccess(file: File) {
                                    val option = BitmapFactory.Options()
                                    // A non-zero degree read from the compressed file sends the
                                    // bitmap through rotateBitmap; 0 leaves it as decoded.
                                    val degree =
                                        readPictureDegree(file.absolutePath)
                                    var bitmap = BitmapFactory
                                        .decodeFile(file.absolutePath, option)
                                    if (degree != 0) {
                                        bitmap = rotateBitmap(bitmap, degree)
                                    }
                                    // A null bitmap skips this page as a failed compression does:
                                    // nothing is stamped and the progress is not advanced.
                                    bitmap?.let { decoded ->
                                        activity.addMarket(decoded, content, i)
                                        // Same three-label check as the clearing branch: page 0
                                        // reloads iv_one and later pages reload iv_two from
                                        // marketPhotos.paths at this index after addMarket has
                                        // run.
                                        if (activity.contentType == 9) {
                                            if (activity.cardType != null && (activity.cardType!!.contains(
                                                    "身份证"
                                                ) || activity.cardType!!.contains(
                                                    "户口本(双拼)"
                                                ) || activity.cardType!!.contains("卡证(双拼)"))
                                            ) {
                                                if (i == 0) {
                                                    Glide.with(activity)
                                                        .load(activity.marketPhotos!!.paths!![i])
                                                        .into(
                                                            activity.findViewById<ImageView>(
                                                                R.id.iv_one
                                                            )
                                                        )
                                                } else {
                                                    Glide.with(activity)
                                                        .load(activity.marketPhotos!!.paths!![i])
                                                        .into(
                                                            activity.findViewById<ImageView>(
                                                                R.id.iv_two
                                                            )
                                                        )
                                                }
                                                // copyPhotos is rebuilt from marketPhotos on every
                                                // stamped card page, so it holds the paths as they
                                                // are at that moment.
                                                val strings: MutableList<String> = arrayListOf()
                                                strings.addAll(activity.marketPhotos!!.paths!!)
                                                activity.copyPhotos = Photo(
                                                    strings,
                                                    activity.marketPhotos!!.type,
                                                    activity.marketPhotos!!.title,
                                                    activity.cardType ?: "",
                                                    0,
                                                    activity.marketPhotos!!.creatTime
                                                )
                                                // Posted before the progress runnable below for the
                                                // same page, so on the last card page the adapter
                                                // first gets copyPhotos.paths and is then given
                                                // marketPhotos.paths by the later runnable.
                                                if (i == it.paths!!.size - 1) {
                                                    activity.runOnUiThread {
                                                        activity.mAdapter.setNewInstance(
                                                            activity.copyPhotos!!.paths
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                        downlength++
                                        activity.runOnUiThread {
                                            activity.updateProgress(downlength)
                                            // Closing the dialog depends on the last index
                                            // finishing (or failing, see onError), not on
                                            // downlength reaching the page count.
                                            if (i == it.paths!!.size - 1) {
                                                // The dialog is dismissed but kept on the activity
                                                // for reuse.
                                                if (activity.dialog != null) {
                                                    activity.dialog!!.dismiss()
                                                }
                                                activity.mAdapter.setNewInstance(
                                                    activity.marketPhotos!!.paths
                                                )
                                            }
                                        }
                                    } ?: onError(IllegalStateException("cannot decode $file"))
                                }

                                // The page stays unmarked; the last page still closes the dialog.
                                override fun onError(e: Throwable) {
                                    // Also reached when onSuccess cannot decode the file, through
                                    // the elvis call after the let block; an error on any earlier
                                    // index leaves the UI untouched.
                                    if (i == it.paths!!.size - 1) activity.runOnUiThread {
                                        activity.dialog?.dismiss()
                                        activity.mAdapter.setNewInstance(activity.marketPhotos!!.paths)
                                    }
                                }
                            })
                        }
                        builder.launch()
                    }
                }
            }
        }
    }
}
