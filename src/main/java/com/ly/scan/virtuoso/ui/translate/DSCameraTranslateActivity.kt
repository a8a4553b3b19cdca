/*
 * Shows a live back-camera preview, takes a photo or picks one from the album, and hands the image
 * path plus the chosen source and target languages to DSTranslationActivity. initView calls
 * initCameta, which creates the camera executor and binds preview, capture and analysis use cases
 * through ProcessCameraProvider. onPause unbinds them and onResume binds them again, so
 * startCamera can run many times per instance. A finished capture is saved as a PNG and its path
 * forwarded on the UI thread, while album picks come back through onActivityResult with request
 * code 700.
 */
package com.ly.scan.virtuoso.ui.translate

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.ui.camera.DSPhotoAlbumActivity
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.view.GridView
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.properties.Delegates

class DSCameraTranslateActivity : DSBaseActivity() {
    /**
     * Created in initCameta and shut down in onDestroy; the analyzer and the capture callbacks run
     * on this single thread, not on the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Stays null until the provider future completes, or for good if it fails; onPause only
     * unbinds, and marks the pause, when it is set.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Rebuilt on every startCamera run; takePicture throws IllegalStateException if the shutter is
     * pressed before the first bind has finished.
     */
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Set only when onPause actually unbound a provider, so onResume rebinds only after a real
     * unbind and skips the first resume after creation.
     */
    private var isPauese = false
    private var isResume = false
    private var permissionDialog: XTPermissionsTipDialog? = null
    private var translationDialog: TranslationDialog? = null
    /**
     * Language codes sent as extras to the translation screen; fromTxt and toTxt are their display
     * labels, and the translation dialog replaces all four together.
     */
    private var from = "auto"
    private var to = "en"
    private var fromTxt = "自动检测"
    private var toTxt = "英语"

    // 1 = flash on, 2 = flash off
    private var flashMode: Int by Delegates.observable(2) { _, _, newValue ->
        val view = findViewById<ImageView>(R.id.iv_cameta_light)
        // The observer runs on every assignment, not for the initial value, so the icon only
        // matches once initCameta assigns 2; it calls findViewById, so assignments must come after
        // the layout is set.
        view.setImageResource(
            if (newValue == 1) {
                R.mipmap.ic_camera_light
            } else {
                R.mipmap.ic_camera_light_close
            }
        )
    }

    /**
     * Requested only when the shutter is tapped while CAMERA is not yet granted.
     */
    val cameraPermissions = arrayOf("android.permission.CAMERA")
    val storagePermissions = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one Permission per requested name, here a single one; a grant rebinds
        // the camera but takes no photo, so the user must tap the shutter again. Both denial
        // branches show the same settings dialog.
        rxPermissions.requestEach(*cameraPermissions)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    //用户同意使用权限
                    startCamera()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //用户拒绝使用权限但没有勾选下次不在询问
                    showWaringDialog()
                } else {
                    //用户拒绝权限并且勾选了下次不在询问
                    showWaringDialog()
                }
            }
    }


    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        val rxPermissions = RxPermissions(this)
        // Request code 700 is the one onActivityResult matches to read the album's choice.
        rxPermissions.requestEach(*storagePermissions)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    //用户同意使用权限
                    // One picture: the album's limit is set to 1.
                    startActivityForResult(
                        Intent(this, DSPhotoAlbumActivity::class.java)
                            .putExtra("isagin", 1).putExtra("isSelectorqNumber", 1),
                        700
                    )
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //用户拒绝使用权限但没有勾选下次不在询问
                    showWaringDialog()
                } else {
                    //用户拒绝权限并且勾选了下次不在询问
                    showWaringDialog()
                }
            }
    }

    /**
     * The executor must exist before startCamera because the analyzer is bound to it; assigning 2
     * fires the observer so the flash icon shows the off state.
     */
    private fun initCameta() {
        //定义线程池
        cameraExecutor = Executors.newSingleThreadExecutor()
        flashMode = 2
        startCamera()
    }

    /**
     * One dialog instance is reused and its listener replaced on each call; confirming opens this
     * app's system settings page with request code 799, which onActivityResult does not handle, so
     * the camera state is only refreshed through onResume.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = XTPermissionsTipDialog(this)
        }
        permissionDialog!!.setOnSelectButtonListener(object :
            XTPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the future completes, so get() does not
        // block there; on failure a toast is shown and cameraProvider stays unset.
        cameraProviderFuture.addListener({
            try {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // The PreviewView has no display until it is attached to a window; in that case
            // rotation falls back to ROTATION_0.
            val rotation: Int = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }
            // Preview
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // All three use cases ask for 1080x1920 at the same rotation so their frames line up.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()

            // Mode 0 is CameraX's maximize-quality capture mode; flash values 1 and 2 match
            // CameraX's FLASH_MODE_ON and FLASH_MODE_OFF, so flashMode is passed through
            // unchanged.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(0)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()

            // ImageAnalysis
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080,1920))
                .setTargetRotation(rotation)
                .build().apply {
                    setAnalyzer(
                        cameraExecutor,
                        object : ImageAnalysis.Analyzer {
                            override fun analyze(image: ImageProxy) {
                                image.imageInfo.rotationDegrees
                            }
                        }
                    )
                }
            // startCamera runs again on resume and after a permission grant, so earlier bindings
            // are cleared first; binding use cases that are already bound would fail.
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(
                    this,  // Lifecycle owner
                    CameraSelector.DEFAULT_BACK_CAMERA, // Camera selector
                    preview,
                    imageCapture,
                    imageAnalysis
                )
                // The surface is attached only after a successful bind; a bind failure is only
                // logged, leaving the preview blank.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        takePicture()
    }

    /**
     * The file name is the current time in milliseconds plus ".png", placed where
     * XTFileUtilSup.getSaveFile decides, with horizontal mirroring explicitly off.
     */
    private fun takePicture() {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        metadata.isReversedHorizontal = false
        val file = XTFileUtilSup.getSaveFile(this, System.currentTimeMillis().toString() + ".png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // Callbacks arrive on cameraExecutor, so onImageSaved switches to the UI thread before
        // starting an activity; onError only logs, leaving the user on this screen.
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: " + exception.message)
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    file.absolutePath.let {
                        if (it.isNotEmpty()) {
                            toPreview(it)
                        }
                    }
                }
            }
        })
    }

    /**
     * A null or empty path returns early, which covers an album result without a Photo or without
     * paths; request code 998 lets onActivityResult close this screen when translation reports
     * 996.
     */
    fun toPreview(path: String? = null) {
        isResume = false
        if (path == null || path.isEmpty()) {
            return
        }
        val intent = Intent(this, DSTranslationActivity::class.java)
        intent.putExtra("photos", path)
        intent.putExtra("from", from)
        intent.putExtra("to", to)
        intent.putExtra("fromTxt", fromTxt)
        intent.putExtra("toTxt", toTxt)
        startActivityForResult(intent, 998)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_camera_translate
    }

    /**
     * Status bar padding is applied first, then the camera is started, then the click listeners
     * are attached.
     */
    override fun initView(savedInstanceState: Bundle?) {

        val view = findViewById<View>(R.id.ly_translation_title)

        DSStatusBarUtil.setPaddingSmart(this, view)

        initCameta()

        val iv_cameta_gril = findViewById<ImageView>(R.id.iv_cameta_gril)

        // The grid button starts unselected; selected means the grid overlay is visible.
        iv_cameta_gril.isSelected = false

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@DSCameraTranslateActivity.finish()
        }

        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {

            // The branch reads the state before the flip below, so a selected button hides the
            // grid and an unselected one shows it.
            if (findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                //关闭网格
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_gril_close)
                findViewById<GridView>(R.id.gridview).visibility = View.GONE
            } else {
                //开启网格
                findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(R.mipmap.ic_camera_grid)
                findViewById<GridView>(R.id.gridview).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = !(findViewById<ImageView>(R.id.iv_cameta_gril).isSelected)
        }

        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {

            // Any value other than 2 counts as on, so the toggle moves between 2 and 1.
            if (flashMode != 2) {
                //关闭灯光
                flashMode = 2
            } else {
                //开启灯光
                flashMode = 1
            }
            // Updates the live capture use case at once; later rebinds read flashMode again in
            // startCamera.
            imageCapture?.let {
                it.setFlashMode(flashMode)
            }
        }

        DSRxUtils.doubleClick(findViewById<TextView>(R.id.album_button), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestStoragePermission()
            }
        })

        DSRxUtils.doubleClick(findViewById<ImageView>(R.id.take_photo_button), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val permission = "android.permission.CAMERA"
                //拍照
                val b =
                    ContextCompat.checkSelfPermission(this@DSCameraTranslateActivity, permission)
                // Permission is checked at tap time, since it can be revoked while the screen is
                // open.
                if (b == PackageManager.PERMISSION_GRANTED) {
                    //已经有了权限
                    takePhoto()
                } else {
                    //申请权限
                    checkAndRequestPermission()
                }
            }
        })

        DSRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.ly_translation), object : DSRxUtils.OnEvent {
            override fun onEventClick() {

                // The dialog is created once and reused; its listener is replaced after each
                // showDialog call and, on confirm, overwrites all four language fields and both
                // labels.
                if (translationDialog == null) {
                    translationDialog = TranslationDialog(this@DSCameraTranslateActivity)
                }
                translationDialog!!.showDialog(supportFragmentManager)
                translationDialog!!.setOnSelectButtonListener(object : TranslationDialog.OnSelectContentListener{
                    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        this@DSCameraTranslateActivity.from = mfrom
                        this@DSCameraTranslateActivity.to = mto
                        this@DSCameraTranslateActivity.fromTxt = mfromTxt
                        this@DSCameraTranslateActivity.toTxt = mtoTxt
                        findViewById<TextView>(R.id.tv_form).text = mfromTxt
                        findViewById<TextView>(R.id.tv_to).text = mtoTxt
                    }
                })
            }
        })
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 700 is the album request. The album answers with 701 and passes a Photo holding the
        // chosen path in the "photos" extra.
        if (requestCode == 700 && resultCode == 701) {
            data?.let {
                // Only the first chosen path is used, matching the album limit of one.
                toPreview(it.getParcelableExtra<Photo>("photos")?.paths?.firstOrNull())
            }
        }
        // 996 from the translation screen closes this screen as well.
        if (requestCode == 998 && resultCode == 996) {
            this.finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor's thread once the activity is gone.
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // Releasing the camera while in the background lets other apps use it; onResume rebinds.
        cameraProvider?.let {
            isPauese = true
            it.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        // Clearing the flag after rebinding keeps a later resume without a pause from binding
        // twice.
        if (isPauese) {
            startCamera()
            isPauese = false
        }
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }
}
