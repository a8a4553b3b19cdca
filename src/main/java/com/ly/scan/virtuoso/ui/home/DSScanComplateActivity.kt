/*
 * Shows a Photo's page paths and runs share, PDF and album actions on them. initView feeds the
 * same path list to two adapters: a plain grid, and a choosing grid that wraps each path in a
 * DSPhotoAlbumBean. setChooseMode swaps which of the two the RecyclerView shows. Every action
 * calls chosenPages first, which reads the adapter matching isChooseMode and stops on an empty
 * result. Saving to the album runs only after the storage permission is granted, and a refusal
 * shows a dialog that leads to the app's settings page.
 */
package com.ly.scan.virtuoso.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSPhotoComplateAdapter
import com.ly.scan.virtuoso.adapter.DSPhotoComplateChooseAdapter
import com.ly.scan.virtuoso.bean.DSPhotoAlbumBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.ui.zsscan.XTShareFileScan
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

/**
 * A saved document: its pages in a grid. "选择" switches to choosing pages; share images, share as
 * PDF and save to album act on the chosen pages (on every page outside choosing mode). Opened
 * with `photos` (callers also pass the top-level record's `id`, which the pages do not need).
 */
class DSScanComplateActivity : DSBaseActivity() {

    /**
     * Null when the extra is missing, in which case the screen shows no title and an empty grid.
     */
    private var photos: Photo? = null
    /**
     * Only setChooseMode changes this, and chosenPages reads it to pick the adapter.
     */
    private var isChooseMode = false
    /**
     * Built on the first refusal and reused for later ones.
     */
    private var permissionDialog: XTPermissionsTipDialog? = null
    private val mAdapter: DSPhotoComplateAdapter by lazy { DSPhotoComplateAdapter(this) }
    private val mChooseAdapter: DSPhotoComplateChooseAdapter by lazy { DSPhotoComplateChooseAdapter(this) }

    override fun setLayoutId(): Int = R.layout.dd_activity_scan_complate

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        intent?.let {
            photos = it.getParcelableExtra("photos")
        }
        // With no paths the count reads 共0页 and every action ends at the empty-selection toast.
        val paths = photos?.paths ?: mutableListOf()
        findViewById<TextView>(R.id.tv_title).text = photos?.title
        findViewById<TextView>(R.id.tv_photo_number).text = "共${paths.size}页"
        mAdapter.setNewInstance(paths)
        // Both adapters come from the same list in the same order, so position i names the same
        // page in either grid.
        mChooseAdapter.setNewInstance(paths.map { DSPhotoAlbumBean().apply { path = it } }.toMutableList())
        findViewById<RecyclerView>(R.id.rv_photo).adapter = mAdapter
        // A tap on the row or on one of its child views flips that page through
        // updateItems(position).
        mChooseAdapter.setOnItemChildClickListener { _, _, position -> mChooseAdapter.updateItems(position) }
        mChooseAdapter.setOnItemClickListener { _, _, position -> mChooseAdapter.updateItems(position) }

        findViewById<TextView>(R.id.tv_choose).setOnClickListener { setChooseMode(!isChooseMode) }
        findViewById<TextView>(R.id.tv_all_choose).setOnClickListener { mChooseAdapter.updateAllItems(true) }

        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_photo), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val chosen = chosenPages() ?: return
                // One page goes through the single-File openFileByApp, and several go through the
                // list overload.
                if (chosen.size == 1) {
                    XTShareFileScan.openFileByApp(this@DSScanComplateActivity, File(chosen[0]))
                } else {
                    XTShareFileScan.openFileByApp(this@DSScanComplateActivity, chosen.map { File(it) })
                }
            }
        })
        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_share_pdf), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val chosen = chosenPages() ?: return
                // The millisecond timestamp gives every share a new PDF name inside albumDir.
                val file = File(albumDir(), "${System.currentTimeMillis()}.pdf")
                // Every page is passed with the same target path, one call per page in chosen
                // order.
                chosen.forEach { XTShareFileScan.imageToPDF(it, file.absolutePath) }
                // If no file exists after the conversion, nothing is opened.
                if (file.exists()) {
                    XTShareFileScan.openPdfByApp(this@DSScanComplateActivity, file)
                }
            }
        })
        DSRxUtils.doubleClick(findViewById<TextView>(R.id.tv_save_album), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val chosen = chosenPages() ?: return
                checkAndRequestPermission(chosen)
            }
        })
    }

    override fun initData() {
    }

    /**
     * Every switch clears all choices, so entering choosing mode starts with none chosen.
     */
    private fun setChooseMode(choose: Boolean) {
        isChooseMode = choose
        mChooseAdapter.updateAllItems(false)
        findViewById<RecyclerView>(R.id.rv_photo).adapter = if (choose) mChooseAdapter else mAdapter
        findViewById<TextView>(R.id.tv_choose).text = if (choose) "取消" else "选择"
        findViewById<TextView>(R.id.tv_all_choose).visibility = if (choose) View.VISIBLE else View.GONE
    }

    /**
     * The pages the actions work on: the chosen ones in choosing mode, else all. Null (with a
     * toast) when none is chosen.
     */
    private fun chosenPages(): List<String>? {
        // For example, with three pages and only the second chosen in choosing mode, the result is
        // that one path. Outside choosing mode it is all three in grid order.
        val chosen = if (isChooseMode) mChooseAdapter.data.filter { it.isChoose }.map { it.path }
        else mAdapter.data.toList()
        if (chosen.isEmpty()) {
            DSToastUtils.showShort("请选择页面")
            return null
        }
        return chosen
    }

    /**
     * One folder under DSFileUtils' root, named after the app, holds both the shared PDFs and the
     * album copies.
     */
    private fun albumDir(): File =
        File(DSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name))

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(chosen: List<String>) {
        // requestEach emits one result per requested permission, so with a single permission the
        // branch below runs once per request. The returned Disposable is not kept.
        RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission.granted) {
                saveAlbum(chosen)
            } else {
                showWaringDialog()
            }
        }
    }

    private fun saveAlbum(chosen: List<String>) {
        val dir = albumDir()
        dir.mkdirs()
        chosen.forEachIndexed { index, path ->
            val file = File(dir, "${System.currentTimeMillis()}_$index.png")
            File(path).copyTo(file, true)
            // the media scanner puts the copy into the gallery
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
        // A copy that throws leaves the loop before this toast.
        DSToastUtils.showShort("保存成功")
    }

    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = XTPermissionsTipDialog(this)
        }
        // The listener is set again on each show. Its sure closes the dialog and opens this app's
        // details page in system settings.
        permissionDialog!!.setOnSelectButtonListener(object : XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null))
                )
            }
        })
        permissionDialog!!.show()
    }
}
