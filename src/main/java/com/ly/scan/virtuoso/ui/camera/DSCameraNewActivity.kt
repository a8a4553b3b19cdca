/*
 * Runs the scan camera. It shows a CameraX back-camera preview with one ImageCapture, plus a
 * function strip and a card-kind strip that set contentType and cardType, and an album button.
 * initView reads the extras and asks for the camera permission, initData asks the view model for
 * both lists, and startObserve puts them into the adapters. A captured or album page becomes a
 * Photo, which toPreview either returns to a retaking caller or opens in the page preview.
 * onActivityResult then sends the preview's answer on to saving or stretch repair by contentType.
 * contentType and cardType are shared by the clicks, the observers and every Intent sent out.
 */
package com.ly.scan.virtuoso.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSCardTypeBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.home.DSScanSaveActivity
import com.ly.scan.virtuoso.ui.home.DSTensileActivity
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.dd_activity_camera_new.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Scan camera. contentType: 0 document, 1 text, 2 red wine, 3 business licence, 4 exam paper,
 * 5 stretched image. Pages come from the camera or the album and go to the page preview; with
 * isagin the page goes back to the preview that asked for a retake (601).
 */
class DSCameraNewActivity : DSBaseVMActivity<DSCameraViewModel>() {
    /**
     * Current scan kind. It starts from the extra and changes when a function tab is clicked, so
     * later Intents carry the latest value.
     */
    private var contentType = 0
    /**
     * Nonzero means the camera was opened for a retake, which makes toPreview answer with result
     * 601 instead of opening the preview.
     */
    private var isagin = 0
    private var isSelectorqNumber = 0
    /**
     * Chosen card kind. It is only kept while contentType is 0; showCardTypes sets it to null for
     * every other kind.
     */
    private var cardType: String? = null
    /**
     * Null until startCamera binds the use cases, and takePicture checks it, so a camera that
     * never started only shows a tip.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Kept here as well as on imageCapture so the chosen mode carries over into a capture built
     * after the toggle.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    /**
     * Runs the capture callbacks off the main thread. It is created in initView and shut down in
     * onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var permissionDialog: XTPermissionsTipDialog? = null
    private val functionAdapter = FunctionAdapter()
    private val cardTypeAdapter = CardTypeAdapter()

    override fun setLayoutId(): Int = R.layout.dd_activity_camera_new

    override fun initVM() = getViewModel<DSCameraViewModel>()

    @SuppressLint("CheckResult")
    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, rl_top)
        contentType = intent.getIntExtra("contentType", 0)
        isagin = intent.getIntExtra("isagin", 0)
        isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)
        cardType = intent.getStringExtra("cardType")
        cameraExecutor = Executors.newSingleThreadExecutor()

        iv_back.setOnClickListener { finish() }
        iv_light.setOnClickListener {
            // Toggles only between off and on (off becomes on, on becomes off); auto mode is never
            // set.
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            // Applies to a bound capture at once; if nothing is bound yet, startCamera reads
            // flashMode when it builds the capture.
            imageCapture?.flashMode = flashMode
            iv_light.setImageResource(
                if (flashMode == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_title_light_on else R.mipmap.ic_camera_title_light
            )
        }
        rv_function.adapter = functionAdapter
        functionAdapter.setOnItemClickListener { _, _, position ->
            contentType = functionType(functionAdapter.data[position])
            // Redraws every tab because FunctionAdapter derives each highlight from contentType
            // rather than storing it per item.
            functionAdapter.notifyDataSetChanged()
            // Shows or hides the card kinds and resets cardType to match the new kind.
            showCardTypes()
        }
        rv_card_type.adapter = cardTypeAdapter
        cardTypeAdapter.setOnItemClickListener { _, _, position ->
            cardTypeAdapter.data.forEachIndexed { index, bean -> bean.selected = index == position }
            cardType = cardTypeAdapter.data[position].name
            cardTypeAdapter.notifyDataSetChanged()
        }
        DSRxUtils.doubleClick(tv_album, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // The album gets the same kind, retake flag and card kind, so it can build the
                // Photo itself and answer with 701.
                startActivityForResult(
                    Intent(this@DSCameraNewActivity, DSPhotoAlbumActivity::class.java)
                        .putExtra("contentType", contentType)
                        .putExtra("isagin", isagin)
                        .putExtra("isSelectorqNumber", isSelectorqNumber)
                        .putExtra("cardType", cardType), 700
                )
            }
        })
        DSRxUtils.doubleClick(iv_take_picture, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
        // requestEach emits one result for the camera permission. A refusal leaves the album
        // usable and offers the settings screen.
        RxPermissions(this).requestEach(Manifest.permission.CAMERA).subscribe {
            if (it.granted) {
                // Posting queues the bind on previewView's message loop, so it runs after the
                // current initView pass.
                previewView.post { startCamera() }
            } else {
                showPermissionDialog()
            }
        }
    }

    override fun initData() {
        mViewModel.getFuncationData(isagin, contentType)
        mViewModel.getCardType()
    }

    override fun startObserve() {
        mViewModel.functions.observe(this, Observer {
            functionAdapter.setNewInstance(it.toMutableList())
        })
        mViewModel.cardTypes.observe(this, Observer { list ->
            // a card kind passed in (retake) is the chosen one, else the preselected one
            if (cardType != null) list.forEach { it.selected = it.name == cardType }
            cardTypeAdapter.setNewInstance(list.toMutableList())
            // Called here too because cardType can only be taken from a preselected bean once the
            // list has arrived.
            showCardTypes()
        })
    }

    /**
     * Card kinds belong to document scans; there the chosen kind is the scan's cardType.
     */
    private fun showCardTypes() {
        // Function tabs show only for kinds 0 and 1, the only values functionType can produce.
        rv_function.visibility = if (contentType <= 1) View.VISIBLE else View.GONE
        if (contentType == 0) {
            rv_card_type.visibility = View.VISIBLE
            // If no bean is selected, cardType keeps its previous value.
            cardTypeAdapter.data.firstOrNull { it.selected }?.let { cardType = it.name }
        } else {
            rv_card_type.visibility = View.GONE
            cardType = null
        }
    }

    /**
     * Only the exact label maps to 1. Any other label, including one the list might add later,
     * maps to 0.
     */
    private fun functionType(name: String): Int = if (name == "拍图识字") 1 else 0

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The provider arrives asynchronously. The listener runs on the main executor because
        // binding and setSurfaceProvider work with the views and the lifecycle.
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                val preview = Preview.Builder().build()
                val capture = ImageCapture.Builder().setFlashMode(flashMode).build()
                // Unbinding first lets a later startCamera bind again without clashing with use
                // cases already bound.
                cameraProvider.unbindAll()
                // Bound to this activity's lifecycle, so CameraX starts and stops the camera along
                // with it.
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                preview.setSurfaceProvider(previewView.surfaceProvider)
                // Stored only after a successful bind, so a failed bind leaves imageCapture null.
                imageCapture = capture
            } catch (e: Exception) {
                // no usable camera: the album still works
                Log.e("DSCameraNewActivity", "camera not started", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePicture() {
        val capture = imageCapture
        if (capture == null) {
            DSToastUtils.showShort("相机不可用，请从相册选择")
            return
        }
        // The millisecond timestamp in the name keeps successive shots from overwriting each
        // other.
        val file = XTFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.jpg")
        capture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The callback runs on cameraExecutor, so the Intent work moves to the UI
                    // thread. The Photo is built from the current kind, the one new path and the
                    // card kind.
                    runOnUiThread { toPreview(DSPhotoAlbumActivity.photoOf(contentType, arrayListOf(file.absolutePath), cardType)) }
                }

                override fun onError(exc: ImageCaptureException) {
                    Log.e("DSCameraNewActivity", "capture failed", exc)
                    runOnUiThread { DSToastUtils.showShort("拍照失败") }
                }
            })
    }

    /**
     * A retake answers the preview with the page; otherwise the pages are previewed.
     */
    private fun toPreview(photos: Photo) {
        if (isagin != 0) {
            // The Photo goes back under "photos", so a retake never reaches the preview or saving.
            setResult(601, Intent().putExtra("photos", photos))
            finish()
            return
        }
        // Result 999 from this request is handled in onActivityResult.
        startActivityForResult(
            Intent(this, DSPhotoPreviewActivity::class.java)
                .putExtra("photos", photos)
                .putExtra("contentType", contentType)
                .putExtra("cardType", cardType), 103
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album answers 701 with a Photo. It goes through toPreview, so a retake taken from
        // the album also answers with 601.
        if (requestCode == 700 && resultCode == 701) {
            data?.getParcelableExtra<Photo>("photos")?.let { toPreview(it) }
        } else if (requestCode == 103 && resultCode == 999) {
            // 0 goes on to saving, 5 to the stretch repair; 1 and 4 are saved already
            val photos = data?.getParcelableExtra<Photo>("photos")
            if (photos != null && contentType == 0) {
                startActivity(
                    Intent(this, DSScanSaveActivity::class.java)
                        .putExtra("photos", photos)
                        .putExtra("contentType", contentType)
                        .putExtra("cardType", cardType)
                )
            } else if (photos != null && contentType == 5) {
                startActivity(Intent(this, DSTensileActivity::class.java).putExtra("photos", photos))
            }
            // Finishes after any 999 answer, including when photos is null or the kind needs no
            // further screen.
            finish()
        }
    }

    private fun showPermissionDialog() {
        // One dialog per activity. The listener is set again on every show, replacing the earlier
        // one.
        if (permissionDialog == null) {
            permissionDialog = XTPermissionsTipDialog(this)
        }
        permissionDialog!!.setOnSelectButtonListener(object : XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null))
                )
            }
        })
        permissionDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the capture executor; the camera itself is released through the lifecycle binding.
        cameraExecutor.shutdown()
    }

    /**
     * inner so convert can read the activity's contentType and call functionType.
     */
    private inner class FunctionAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.dd_item_camera_tab) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_name, item)
            // A tab is highlighted when its label maps to the current contentType. For example,
            // with contentType 0 every label except "拍图识字" is highlighted.
            holder.setTextColor(
                R.id.tv_name, ContextCompat.getColor(context, if (functionType(item) == contentType) R.color.colorAccent else R.color.white)
            )
        }
    }

    /**
     * Needs no activity state, because the highlight comes from each bean's own selected flag.
     */
    private class CardTypeAdapter : BaseQuickAdapter<DSCardTypeBean, BaseViewHolder>(R.layout.dd_item_camera_tab) {
        override fun convert(holder: BaseViewHolder, item: DSCardTypeBean) {
            holder.setText(R.id.tv_name, item.name)
            holder.setTextColor(R.id.tv_name, ContextCompat.getColor(context, if (item.selected) R.color.colorAccent else R.color.white))
        }
    }
}
