/*
 * Converts the first page of a Photo to another picture format. The target comes from
 * DSSelectionFormatDialog. convert then decodes the source, recompresses it into the app's folder
 * under the storage root, and registers the new file with the MediaStore.
 */
package com.ly.scan.virtuoso.ui.home

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.DSSelectionFormatDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import kotlinx.android.synthetic.main.activity_format_conversion.*
import java.io.File
import java.util.Locale

/**
 * Converts one picture (extras `photos`, `format`, `name`) to the format picked in
 * DSSelectionFormatDialog and saves it next to the camera's pictures, in the gallery.
 */
class DSFormatConversionActivity : DSBaseActivity() {
    private var photos: Photo? = null
    private var format: String? = null
    private var name: String? = null
    /**
     * Built on the first click with the original format and reused afterwards, so its confirm
     * listener is set only once.
     */
    private var formatDialog: DSSelectionFormatDialog? = null

    override fun setLayoutId() = R.layout.activity_format_conversion

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, rl_top)
        photos = intent.getParcelableExtra("photos")
        format = intent.getStringExtra("format")
        name = intent.getStringExtra("name")
        tv_title.text = photos?.title
        tv_name.text = name
        tv_format.text = "原格式：$format"
        // Only the first path is shown.
        Glide.with(this).load(photos?.paths?.firstOrNull()).into(iv_picture)
        iv_back.setOnClickListener { finish() }
        DSRxUtils.doubleClick(tv_conversion, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if (formatDialog == null) {
                    formatDialog = DSSelectionFormatDialog(this@DSFormatConversionActivity, format)
                    formatDialog!!.setConfirmListen(object : DSSelectionFormatDialog.OnClickListen {
                        override fun onClickConfrim(action: String) {
                            convert(action)
                        }
                    })
                }
                formatDialog!!.show()
            }
        })
    }

    override fun initData() {
    }

    /**
     * Android writes JPEG, PNG and WebP; other targets are refused.
     */
    private fun convert(action: String) {
        // Matching is case-insensitive, so "PNG" and "png" both give PNG. "jpeg" is not one of the
        // keys and is refused.
        val target = action.lowercase(Locale.getDefault())
        val compressFormat = when (target) {
            "jpg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> {
                DSToastUtils.showShort("暂不支持转换为${action}格式")
                return
            }
        }
        // Without a path the File is empty, isFile is false and the read-failure tip shows.
        val source = File(photos?.paths?.firstOrNull() ?: "")
        // decodeStream returns null for data it cannot decode, which leads to the same tip.
        val bitmap = if (source.isFile) source.inputStream().use { BitmapFactory.decodeStream(it) } else null
        if (bitmap == null) {
            DSToastUtils.showShort("图片读取失败")
            return
        }
        val dir = File(DSFileUtils.getRootPath(), getString(R.string.app_name))
        if (!dir.exists()) dir.mkdirs()
        // The original extension is dropped and a timestamp added. For example, name "a.png"
        // converted to jpg gives "a_<millis>.jpg".
        val file = File(dir, "${name?.substringBeforeLast(".")}_${System.currentTimeMillis()}.$target")
        // Quality 100 is passed; PNG is lossless and ignores the quality value.
        file.outputStream().use { bitmap.compress(compressFormat, 100, it) }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        // The MIME type follows the target: jpg gives image/jpeg, png gives image/png, webp gives
        // image/webp.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + if (target == "jpg") "jpeg" else target)
        // Inserting the path into the MediaStore is what makes the gallery list the new file.
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        DSToastUtils.showShort("转换成功，已保存到相册")
    }
}
