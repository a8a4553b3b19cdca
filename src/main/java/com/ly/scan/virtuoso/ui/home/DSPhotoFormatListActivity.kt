/*
 * Lists the device's JPG, PNG, JPEG and BMP images from the external media store and opens a
 * tapped one in DSFormatConversionActivity. initView asks for the two storage permissions through
 * RxPermissions. Each granted permission runs getSystemPhotoList, which rebuilds paths and gives
 * it to the adapter. A denial shows the tip dialog, which either asks again or opens the app's
 * system settings page. Tapping a row passes that entry's Photo, format and name on and closes
 * this screen, and the "isFirst" key in DSMmkvUtil is set true on entry and false once a photo is
 * picked.
 */
package com.ly.scan.virtuoso.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSPhotoFormatAdapter
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSDateUtils
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.Locale

/**
 *  format conversion
 */
class DSPhotoFormatListActivity : DSBaseActivity() {
    // Dialog for request permission
    private var zmPermissionsDialog: XTPermissionsTipDialog? = null
    /**
     * Rows for the list; the adapter is given this same list, and toPreview reads it by the tapped
     * position, so each row position must match an index here.
     */
    private var paths: MutableList<DSPhotoAlbumBean> = mutableListOf()
    private val mAdapter by lazy {
        DSPhotoFormatAdapter(this@DSPhotoFormatListActivity)
    }
    override fun setLayoutId() = R.layout.activity_photo_album

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach emits one Permission per entry in ss, so this lambda runs once for each;
        // with both granted, getSystemPhotoList runs twice.
        RxPermissions(this@DSPhotoFormatListActivity).requestEach(*ss).subscribe { permission: Permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * Type 1 is the rationale case, where confirming requests the permissions again; any other
     * type sends the user to this app's details page in system settings instead.
     */
    private fun showPermissionDialog(type: Int) {
        // One dialog is created and reused, but the listener is set again on every call so sure()
        // acts on the latest type.
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = XTPermissionsTipDialog(this@DSPhotoFormatListActivity)
        }
        zmPermissionsDialog!!.setOnSelectButtonListener(object : XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }
        })
        zmPermissionsDialog!!.show()
    }

    private val ss = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        DSMmkvUtil.set("isFirst",true)
        findViewById<RecyclerView>(R.id.rv_photo_album).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
        // Place the top bar below the status bar
        DSStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ly_top_title))
        //  Back
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rv_photo_album).layoutManager = LinearLayoutManager(this)
        checkAndRequestPermission()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            toPreview(position)
        }
    }

    /**
     * Wraps the single chosen path in a one-element list and uses the current time both in the
     * dated title and as the last Photo argument; finish() then closes this screen, so going back
     * from the conversion screen does not return to this list.
     */
    private fun toPreview(position: Int) {
        DSMmkvUtil.set("isFirst",false)
        val imgList: MutableList<String> = mutableListOf()
        imgList.add(paths[position].path)
        val currTime = System.currentTimeMillis()
        val photo = Photo(imgList, "格式转换", "格式转换${DSDateUtils.convertMsToDate(currTime)}", "", 0, currTime)
        val intent = Intent(this, DSFormatConversionActivity::class.java)
        intent.putExtra("photos", photo)
        intent.putExtra("format", paths[position].format)
        intent.putExtra("name", paths[position].name)
        startActivity(intent)
        finish()
    }

    /**
     * Get system photo list
     * @param context  used to query the media store
     */
    fun getSystemPhotoList(context: Context) {
        // Clearing first keeps the second call, made when both permissions are granted, from
        // adding every image twice.
        paths.clear()
        // External images URI
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver

        // With no projection, selection or sort order, every column of every external image row
        // comes back in the provider's default order.
        val cursor: Cursor? = mContentResolver.query(
            mImageUri, null,
            null, null, null
        )

        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot, lowercased, e.g. "/DCIM/IMG_1.JPG"
            // gives "jpg"; a path with no dot yields the whole path, which matches none of the
            // four.
            val imgExtension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            // Judge the image suffix; matching images are added to paths
            if (imgExtension == "jpg" || imgExtension == "png" || imgExtension == "jpeg" || imgExtension == "bmp") {
                //Determine whether the file exists
                val file = File(path)
                // Media store rows can still name files that no longer exist; only files present
                // on disk are listed.
                if (file.exists()) {
                    val dsPhotoAlbumBean =  DSPhotoAlbumBean()
                    dsPhotoAlbumBean.path = path
                    dsPhotoAlbumBean.name = file.name
                    if(file.name.indexOf(".")!=-1){
                        // Unlike imgExtension this keeps the original case, so "IMG_1.JPG" is
                        // stored with format "JPG".
                        dsPhotoAlbumBean.format = file.name.substring(file.name.lastIndexOf(".")+1,file.name.length)
                    }else{
                        dsPhotoAlbumBean.format = ""
                    }
                    paths.add(dsPhotoAlbumBean)
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }

        // The adapter is attached only once the list is built, and setNewInstance hands it paths
        // itself.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)

    }
}
