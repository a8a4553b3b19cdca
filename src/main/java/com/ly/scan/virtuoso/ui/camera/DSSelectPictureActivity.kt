/*
 * Shows a three-column grid of the device's JPG, PNG, JPEG and BMP images and lets the user select
 * one of them, then opens DSPictureHcActivity with that image's path. initView sets up the grid
 * and adapter and starts a permission check, which loads the photo list from MediaStore into
 * dataList once access is available. The selection state is kept in choosePicture and
 * chooseOnePicUrlList, and the adapter's own flags, and all three are cleared and set together.
 * After a camera capture returns, the new file is registered with MediaStore, the list is reloaded
 * a second later, and the selection is reset.
 */
package com.ly.scan.virtuoso.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSChoosePicAdapter
import com.ly.scan.virtuoso.bean.DSChoosePicBean
import com.ly.scan.virtuoso.dialog.DSPermissionsTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.util.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class DSSelectPictureActivity : DSBaseActivity() {

    private var DSPermissionsDialog: DSPermissionsTipDialog? = null
    /**
     * Request code for DSTakeCamActivity; onActivityResult only handles results that carry this
     * code.
     */
    val TAKEPICTURE = 1
    /**
     * Defaults to 1 but is replaced by the "type" extra in initView. It is passed to the adapter
     * and forwarded to the camera and next screens.
     */
    var intentType = 1
    private val dataList = mutableListOf<DSChoosePicBean>()

    /**
     * Keys are adapter positions. It holds at most one entry, because each new selection clears it
     * first.
     */
    var choosePicture = mutableMapOf<Int, Boolean>()//数字为选中的条目
    var DSChoosePicAdapter: DSChoosePicAdapter? = null
    val chooseTwoPicUrlList = mutableListOf<String>()//双列表的url
    val chooseOnePicUrlList = mutableListOf<String>()//单列表的url
    var again: String? = null
    var isCameraToGallery: Boolean = false //是否从相机到图库
    /**
     * The same three permissions are requested on the first visit and checked with
     * PermissionUtil.isGran on later visits.
     */
    val ss: Array<String> =
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        //受否第一次进入，没有进行权限判断
        if (!DSMmkvUtil.getBoolean("isHomeFragmentReqPer")) {
            // The flag is stored before the request, so only the first call ever shows the system
            // prompt; later calls go through the isGran branch.
            DSMmkvUtil.set("isHomeFragmentReqPer", true)
            val rxPermissions = RxPermissions(this)
            // requestEach emits once per permission, so this block can run up to three times. Each
            // granted emission reloads the list, and getSystemPhotoList clears dataList first, so
            // repeats do not duplicate items.
            rxPermissions.requestEach(*ss)
                .subscribe { permission ->
                    when {
                        permission.granted -> {
                            getSystemPhotoList(this)
                        }
                        permission.shouldShowRequestPermissionRationale -> {
                            // Type 1 is for a permission the user can still be asked for again;
                            // confirming that dialog re-runs this check.
                            showPermissionDialog(1)
                        }
                        else -> {
                            showPermissionDialog(2)
                        }
                    }
                }
        } else {
            val isGran = PermissionUtil.isGran(ss, this)
            if (isGran) {
                getSystemPhotoList(this)
            } else {
                showPermissionDialog(2)

            }
        }
    }

    private fun showPermissionDialog(type: Int) {
        // A single dialog is reused, but its listener is replaced on every call so that sure()
        // uses the latest type.
        if (DSPermissionsDialog == null) {
            DSPermissionsDialog = DSPermissionsTipDialog(this, 1)
        }
        DSPermissionsDialog!!.setOnSelectButtonListener(object :
            DSPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                // Only type 1 retries; for type 2, confirming just closes the dialog.
                if (type == 1) checkAndRequestPermission()
            }
        })
        DSPermissionsDialog!!.show()
    }

    fun getSystemPhotoList(context: Context): List<String>? {
        // Cleared even when the query below finds nothing, and in that case the adapter is not
        // notified.
        dataList.clear()
        // 图片列表
        val mPhotoList: MutableList<String> =
            ArrayList()
        // 得到一个ContentResolver对象
        val mContentResolver: ContentResolver = context.contentResolver
        // 定义一个URI
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // 查询图片
        val cursor: Cursor? = mContentResolver.query(mImageUri, null, null, null, null)
        // 循环遍历
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // 得到图片路径
                val path: String =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                //判断图片后缀格式是否为一下格式
                when (path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())) {
                    "jpg", "png", "jpeg", "bmp" -> {
                        //判断图片是否存在
                        if (File(path).exists()) {
                            mPhotoList.add(path)
                        }
                    }
                }

            }
            cursor.close()
            //只显示支持的格式
            mPhotoList.reversed().forEach {
                // Every item is created with view type 1, so in the span lookup below each one
                // fills one of the three cells.
                dataList.add(DSChoosePicBean(it, 1))
            }
            DSChoosePicAdapter?.notifyDataSetChanged()
            return mPhotoList
        }
        cursor?.close()
        // Returns null when the query returns no cursor or an empty one.
        return null
    }

    override fun setLayoutId(): Int {
        return R.layout.choose_picture_activity_wm
    }

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl))
        DSStatusBarUtil.darkMode(this)
        intentType = intent.getIntExtra("type", 1)
        again = intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        // Three columns. The span lookup lets view type 2 span all three, and types 1 and any
        // other take one cell.
        val linearLayoutManager = GridLayoutManager(this, 3)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = linearLayoutManager
        // Setting the animator to null avoids change animations when notifyItemChanged and
        // notifyDataSetChanged refresh the selection.
        val animator: RecyclerView.ItemAnimator? = null
        findViewById<RecyclerView>(R.id.rv).itemAnimator = animator
        DSChoosePicAdapter = DSChoosePicAdapter(this, dataList, intentType)
        findViewById<RecyclerView>(R.id.rv).adapter =
            DSChoosePicAdapter
        // Called after the adapter is attached, so the notifyDataSetChanged in getSystemPhotoList
        // reaches it.
        checkAndRequestPermission()
        DSChoosePicAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }


        DSChoosePicAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            val choosePicBean = adapter.data[i] as DSChoosePicBean
            when (view.id) {
                R.id.iv_choose_pic -> {
                    when {
                        // Tapping the selected item clears everything. If item 4 is selected and 4
                        // is tapped, the map, the adapter flags and the URL list end up empty.
                        choosePicture.containsKey(i) -> {
                            choosePicture.clear()
                            DSChoosePicAdapter!!.deleteAllChoosePicture()
                            chooseOnePicUrlList.clear()
                            adapter.notifyItemChanged(i)
                        }
                        else -> {
                            // Only one item can be selected: if 4 is selected and 7 is tapped,
                            // everything is cleared, then the map becomes {7:true} and the list
                            // holds item 7's URL.
                            choosePicture.clear()
                            DSChoosePicAdapter!!.deleteAllChoosePicture()
                            chooseOnePicUrlList.clear()
                            choosePicture[i] = true
                            chooseOnePicUrlList.add(choosePicBean.url)
                            DSChoosePicAdapter!!.setChooseOnePicture(i, true)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // The count label and the confirm button's style follow the map size, which is
                    // 0 or 1 here.
                    if (choosePicture.size == 0) {
                        findViewById<TextView>(R.id.tv_choose_number).text = "未选择照片"
                        setSureBg(false)
                    } else {
                        setSureBg(true)
                        findViewById<TextView>(R.id.tv_choose_number).text =
                            "已选择${choosePicture.size}项"
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKEPICTURE && resultCode == RESULT_OK && data != null) {
            // If the result has no "imageUri" extra, nothing is changed.
            val imageUrl = data.getStringExtra("imageUri") ?: return
            // On OPPO or XIAOMI devices running Android Q or later, the MediaStore insert is
            // skipped and only the scan broadcast below is sent.
            if (!(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                !(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ) {
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, imageUrl)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )!!
            }
            // Asks the media scanner to index the new file so that the reload can find it.
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$imageUrl")
                )
            )

            // Reloads after 1000 ms. By this point the permission flag is already set, so this
            // goes through the isGran branch.
            Handler().postDelayed({
                checkAndRequestPermission()
            }, 1000)

            // The selection is reset right away, because the positions it refers to change when
            // the list is reloaded.
            DSChoosePicAdapter!!.deleteAllChoosePicture()
            choosePicture.clear()
            chooseTwoPicUrlList.clear()
            chooseOnePicUrlList.clear()

            findViewById<TextView>(R.id.tv_choose_number).text = "未选择照片"
            setSureBg(false)
        }
    }


    /**
     * Only changes the button's look; the confirm handler checks chooseOnePicUrlList itself.
     */
    fun setSureBg(enable: Boolean) {
        if (enable) {
            findViewById<TextView>(R.id.tv_sure).backgroundResource = R.drawable.shape_ring_ffffff_20
            findViewById<TextView>(R.id.tv_sure).textColorResource = R.color.color_ffffff
        } else {
            findViewById<TextView>(R.id.tv_sure).backgroundResource = R.drawable.shape_ring_989898_20
            findViewById<TextView>(R.id.tv_sure).textColorResource = R.color.color_989898
        }
    }


    override fun initData() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        DSRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_take_photo),
            object : DSRxUtils.OnEvent {
                override fun onEventClick() {
                    if (isCameraToGallery) EventBus.getDefault().post("111")
                    val intentCommic = Intent(
                        this@DSSelectPictureActivity,
                        DSTakeCamActivity::class.java
                    )
                    intentCommic.putExtra(
                        "type",
                        if (intentType == 5) -1 else 0
                    )
                    intentCommic.putExtra("isTake", false)
                    // The result comes back through onActivityResult with TAKEPICTURE.
                    startActivityForResult(intentCommic, TAKEPICTURE)
                }

            }
        )

        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure),
            object : DSRxUtils.OnEvent {
                override fun onEventClick() {
                    if (chooseOnePicUrlList.size > 0) {
                        val intent = Intent(
                            this@DSSelectPictureActivity,
                            DSPictureHcActivity::class.java
                        )
                        intent.putExtra("type", intentType)
                        // Only the first URL is sent; with single selection, that is the only one.
                        intent.putExtra("imageUri",chooseOnePicUrlList[0])
                        startActivity(intent)

                        finish()
                        // Posted after finish(), in the same way as the camera button, when this
                        // screen was opened from the camera.
                        if (isCameraToGallery) EventBus.getDefault().post("111")
                    } else {
                        DSToastUtils.showLong("未选择照片")
                    }
                }
            }
        )
    }
}
