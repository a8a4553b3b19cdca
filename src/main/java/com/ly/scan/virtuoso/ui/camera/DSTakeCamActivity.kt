/*
 * Runs a CameraX viewfinder that captures one PNG into an app folder, shows it for review, and on
 * confirmation either forwards the file path to DSPictureHcActivity or returns it to the caller.
 * initView loads the gallery thumbnail, shows the help dialog, creates the background executor and
 * display listener, then defers startCamera until previewView is attached. startCamera binds
 * preview, capture and analysis use cases, and takePicture uses the bound capture case to write
 * the file and switch the layout to review mode. The "use" button calls saveImage, which may
 * rewrite the file mirrored depending on manufacturer, API level and lens, then finishes the
 * activity. The fields lensFacing, imageCapture, savedUri and flashMode are shared between the
 * click handlers, the camera callbacks on cameraExecutor and the main thread.
 */
package com.ly.scan.virtuoso.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.Images.Media
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.DSTakeCameraUseDialog
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.CornerTransform
import com.ly.scan.virtuoso.util.DSFileUtils
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.FileUtils
import com.ly.scan.virtuoso.util.SPUtils
import com.ly.scan.virtuoso.util.SharedPreUtils
import com.ly.scan.virtuoso.util.UploadingImageUtils

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_take_camera_wm.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DSTakeCamActivity : DSBaseActivity(){

    /**
     * Starts on the front lens; toggleCamera flips it and rebinds, and both takePicture and
     * saveImage read it to decide on mirroring.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var preview: Preview? = null
    /**
     * Null until the provider listener in startCamera builds it, so the flash toggle and the
     * rotation listener use safe calls.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Written in onImageSaved on the camera executor and read by the "use" button; it stays null
     * until a capture succeeds, and a retake keeps the previous value until the next save.
     */
    var savedUri: Uri? = null
    /**
     * Read from the launching intent; true forwards the photo to DSPictureHcActivity, false
     * returns it as an activity result.
     */
    var isTake = false
    /**
     * Passed on unchanged as the "type" extra to DSPictureHcActivity and DSSelectPictureActivity.
     */
    var intentType = 1
    private var DSTakeCameraUseDialog: DSTakeCameraUseDialog? = null
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }

    /**
     * Stays -1 until the posted block in initView reads previewView's display, so rotation events
     * arriving earlier are ignored.
     */
    private var displayId: Int = -1
    /**
     * Lazy so that resources are only read after the activity exists; the result is the root path,
     * a slash and the app name.
     */
    val outputDirectory by lazy{
        DSFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
    }

    /**
     * 算出最合适的宽高比
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Uses the long side over the short side, so orientation doesn't matter: 2340x1080 gives
        // about 2.167, which is 0.389 from 16:9 and 0.833 from 4:3, so the result is 1.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // Ties go to 0, the 4:3 answer.
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return 0
        }
        return 1
    }


    /**
     * 保存图片到文件系统
     */
    private fun saveImage(imageUri: Uri?) {
        val path  = FileUtils.getPath(this,imageUri)
        var bitmap: Bitmap? = null
        // Branch order matters: on API 29 or higher, a device matched by one of these
        // manufacturers never reaches the front-camera branch below, whichever lens took the
        // photo.
        if(Build.MANUFACTURER.toUpperCase().equals("OPPO") && android.os.Build.VERSION.SDK_INT >= 29){
            //OPPO
        }else if(Build.MANUFACTURER.toUpperCase().equals("VIVO") && android.os.Build.VERSION.SDK_INT >= 29){
            //vivo
        }else if(Build.MANUFACTURER.toUpperCase().equals("XIAOMI") && android.os.Build.VERSION.SDK_INT >= 29){
            //小米
            bitmap = BitmapFactory.decodeFile(path)
            // On this branch, only photos from the back lens are decoded, rotated if needed and
            // mirrored.
            if(lensFacing == CameraSelector.DEFAULT_BACK_CAMERA){
                
                // Uses the degree that UploadingImageUtils reports for the file; rotation happens
                // only when it is nonzero.
                val degree: Int = UploadingImageUtils.readPictureDegree(path)
                if (degree != 0) {
                    bitmap = UploadingImageUtils.rotateBitmap(bitmap, degree)
                }
                val m = Matrix()
                // A scale of -1 on x flips the image horizontally, and createBitmap with that
                // matrix returns a new bitmap with the same width and height.
                m.postScale(-1f, 1f)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                // Writes over the same path, so the caller still receives the captured file's
                // name. PNG is lossless, so Bitmap.compress ignores the quality value 90.
                val file = File(path)
                val out: FileOutputStream
                try {
                    out = FileOutputStream(file)
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                }

            }
        }else if(lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA){
            // On other devices, a front-lens photo is always decoded, mirrored and rewritten as
            // PNG; back-lens photos are left as captured.
            bitmap = BitmapFactory.decodeFile(path)
            val m = Matrix()
            m.postScale(-1f, 1f)
            bitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                m,
                true
            )
            if (!File(path).exists()) {
                File(path).mkdirs()
            }
            val file = File(path)
            val out: FileOutputStream
            try {
                out = FileOutputStream(file)
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                    out.flush()
                    out.close()
                }
            } catch (e: Exception) {
            }
        }
        // isTake decides the exit: it either registers the file and opens the next screen, or it
        // hands the path back to the caller.
        if (isTake){
            // The MediaStore row, with the file path and a PNG MIME type, is added everywhere
            // except OPPO and Xiaomi on API 29 or higher; the scanner broadcast below is sent in
            // every case.
            if(!(Build.MANUFACTURER.toUpperCase().equals("OPPO") && android.os.Build.VERSION.SDK_INT >= 29)&&
                !(Build.MANUFACTURER.toUpperCase().equals("XIAOMI") && android.os.Build.VERSION.SDK_INT >= 29) ){
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, path)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values)!!
            }
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$path")
                )
            )
            // "imageUri" carries the plain file path string, not a Uri.
            var intent = Intent(this@DSTakeCamActivity, DSPictureHcActivity::class.java)
            intent.putExtra("type",intentType)
            intent.putExtra("imageUri", path)
            startActivity(intent)


        }else{
            // The caller receives the same path under "imageUri" with RESULT_OK.
            val intent = Intent()
            intent.putExtra("imageUri", path)
            setResult(RESULT_OK, intent)
        }
        // Runs on both paths, so the camera screen never stays open after "use".
        finish()
    }

    /**
     * Keeps the capture rotation in step with the screen while the activity is running.
     */
    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(id: Int) = Unit

        override fun onDisplayRemoved(id: Int) = Unit

        override fun onDisplayChanged(id: Int) {
            val view = findViewById<PreviewView>(R.id.previewView) ?: return
            // Only changes to the display recorded in displayId are acted on.
            if (id == displayId) {
                Log.d(
                    "ComicCameraActivity",
                    "Rotation changed: ${view.display.rotation}"
                )
                // Only the capture use case is updated; preview and analysis keep the rotation
                // they were built with.
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so the view and Toast calls inside it happen on
        // the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                // The future has completed by the time its listener runs, so get() returns at once
                // or throws what initialization threw.
                cameraProvider = cameraProviderFuture.get()
            }catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // Reads from previewView's display, which is only non-null once the view is attached;
            // that is why startCamera is called from previewView.post.
            val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }
            val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
            val rotation = previewView.display.rotation

            // This local copy shadows the field to give a non-null reference for the rest of the
            // block.
            val cameraProvider = cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")
            // Preview
            preview = Preview.Builder().setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()
            // imageCapture
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(0)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()

            // imageAnalyzer 观察者
            val analyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080,1920))
                .setTargetRotation(rotation)
                .build()
                .apply {
                    // Each frame is closed immediately; CameraX delivers no further frames to an
                    // analyzer until the current image is closed.
                    setAnalyzer(cameraExecutor) { image ->
                        image.close()
                    }
                }

            // Must unbind the use-cases before rebinding them.
            cameraProvider.unbindAll()

            // The unbindAll call just above lets toggleCamera call this method again and replace
            // the old lens's use cases. A bind failure is only logged and leaves the viewfinder
            // blank.
            try {
                // A variable number of use-cases can be passed here
                cameraProvider.bindToLifecycle(
                    this, lensFacing, preview,imageCapture, analyzer
                )
                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(previewView.getSurfaceProvider())
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))

    }


    /**
     * 拍照
     */
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
                var fileName = System.currentTimeMillis().toString() + ".png"
                // A tap that arrives before the provider listener in startCamera has built the use
                // case takes no picture.
                val imageCapture = imageCapture ?: return
                //拍照存储的文件名
                val file = File(outputDirectory, fileName)

                // Set up image capture metadata
                val metadata =  ImageCapture.Metadata()
                // Horizontal mirroring follows the camera_mirror setting, with a different default per lens
                if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                    // The back lens mirrors only when camera_mirror is false (default true, so not
                    // mirrored); the front lens below mirrors unless camera_mirror is true
                    // (default false, so mirrored).
                    metadata.setReversedHorizontal(!SPUtils.getInstance().getBoolean("camera_mirror",true));
                }else{
                    metadata.setReversedHorizontal(!SPUtils.getInstance().getBoolean("camera_mirror",false));
                }


                // The folder must exist before CameraX opens the output file inside it.
                if (!File(outputDirectory).exists()) {
                    File(outputDirectory).mkdirs()
                }
                // Create output options object which contains file + metadata
                val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
                    .setMetadata(metadata).build()

                // Setup image capture listener which is triggered after photo has been taken
                imageCapture.takePicture(outputOptions, cameraExecutor,
                    object : ImageCapture.OnImageSavedCallback {
                        // Runs on cameraExecutor, so the Toast is posted to the UI thread.
                        override fun onError(exc: ImageCaptureException) {
                            Log.e(
                                "ComicCameraActivity",
                                "Photo capture failed: ${exc.message}"
                            )
                            exc.printStackTrace()
                            runOnUiThread { Toast.makeText(this@DSTakeCamActivity, "拍照失败", Toast.LENGTH_SHORT).show() }
                        }

                        // Runs on cameraExecutor; when CameraX reports no Uri for file output, the
                        // Uri is built from the target file instead.
                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            // 返回给拍照的uri 里面包含图片路径
                            savedUri = if (output.savedUri==null){
                                Uri.fromFile(file)
                            }else{
                                output.savedUri
                            }

                            // Switches to review mode: hides the viewfinder and capture controls
                            // and shows the photo with the retake and use buttons. The retake
                            // handler reverses exactly these five changes.
                            runOnUiThread {
                                previewView.visibility = View.GONE
                                rl_take_picture.visibility = View.GONE
                                iv_take_image_show.visibility = View.VISIBLE
                                ll_take.visibility = View.VISIBLE
                                rl_setting_take_camera.visibility = View.GONE
                                Glide.with(this@DSTakeCamActivity).load(savedUri).into(iv_take_image_show)
                            }
                        }
                    })
        }

        /**
         * Delegates.observable runs its callback on every assignment, including one to the same
         * value. A value of 1 shows the lit icon and any other value the unlit one. The callback
         * touches iv_light, so the first assignment must come after the layout is set.
         */
        private var flashMode: Int by Delegates.observable(2) { property, old, new ->
            if (new != 1) {
                iv_light.setImageResource(R.mipmap.ic_camera_title_light)
            } else {
                iv_light.setImageResource(R.mipmap.ic_camera_title_light_on)
            }
        }
        /**
         * Rounds by adding 0.5 but returns a Float, for example 10 dp at density 3.0 gives 30.5.
         */
        fun dip2px(context: Context, dipValue: Int): Float {
            val scale: Float = context.getResources().getDisplayMetrics().density
            return dipValue * scale + 0.5f
        }

        /**
         * Filled by getSystemPhotoList; initView uses its first entry as the gallery thumbnail.
         */
        private val dataList: MutableList<String> = ArrayList()
        /**
         * 获取sd卡图片
         */
        fun getSystemPhotoList(context: Context): List<String>? {
            // Cleared first so that repeated calls don't append duplicates.
            dataList.clear()
            val photoList: MutableList<String> = ArrayList()
            val imgUri: Uri = Media.EXTERNAL_CONTENT_URI
            val mContentResolver: ContentResolver = context.getContentResolver()
            // Queries all columns with no filter or sort order; a null or empty cursor returns
            // null and leaves dataList empty.
            val cursor: Cursor? = mContentResolver.query(imgUri, null, null, null, null)
            if (cursor == null || cursor.getCount() <= 0) {
                cursor?.close()
                return null
            }
            while (cursor.moveToNext()) {
                val path: String =
                    cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA))
                // The extension is the text after the last '.', so "/sdcard/my.dir/a.jpg" gives "jpg".
                val str: String = path.substring(path.lastIndexOf(".") + 1, path.length)
                // A path with no dot gives lastIndexOf -1, so the whole path is compared and
                // rejected.
                val typpe: String = str.toLowerCase()
                if (typpe.equals("jpg")
                    || typpe.equals("png")
                    || typpe.equals("jpeg")
                    || typpe.equals("bmp")
                ) {
                    // Rows whose files no longer exist are skipped.
                    if (File(path).exists()) {
                        photoList.add(path)
                    }
                }
            }
            cursor.close()
            // Reversed, so dataList[0] is the last matching path the cursor returned.
            for (s in photoList.reversed()) {
                dataList.add(s)
            }
            // Returns the shared list itself, so a later call clears what earlier callers hold.
            return dataList
        }
    /**
     * 释放
     */
    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a queued capture callback finish but accepts no new tasks.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        // Matches the register call at the start of initView.
        EventBus.getDefault().unregister(this)

    }

    /**
     * 进行初始化
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Without read permission the list stays empty, and the gallery button keeps its default
        // image.
        if(ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )==PackageManager.PERMISSION_GRANTED){
            getSystemPhotoList(this)
        }
        // Both extras default when absent: isTake to false, type to 1.
        isTake = intent.getBooleanExtra("isTake",false)
        intentType = intent.getIntExtra("type",1)

        // The help dialog appears on the first ten launches; counts 0 to 9 show it and add one,
        // and from 10 on it stays hidden.
        val count: Int =  SharedPreUtils.getInstance().getParam("comera_dialog_count", 0) as Int
        if (count < 10) {
            //显示使用帮助
            if (DSTakeCameraUseDialog == null) {
                // A single dialog instance is created lazily and reused here and by the help
                // button.
                DSTakeCameraUseDialog = DSTakeCameraUseDialog(this)
            }
            DSTakeCameraUseDialog!!.show()
            SharedPreUtils.getInstance().setParam("comera_dialog_count", count+1);
        }
        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on the calling thread's looper, which here is
        // the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning 2 even though it is already the initial value triggers the observer, so the
        // flash icon matches from the start.
        flashMode = 2
        // The block runs after previewView is attached, so its display is available to both
        // displayId and startCamera.
        previewView.post {
            // Keep track of the display in which this view is attached
            displayId = previewView.display.displayId
            // Set up the camera and its use cases
            startCamera()
        }

        // Show the first gallery image on the gallery button
        if (dataList.size>0){
            // The thumbnail's corner radius is 10 dp in pixels, as computed by dip2px.
            val transform =
                CornerTransform(this, dip2px(this, 10))
            transform.setExceptCorner(false, false, false, false)
            Glide.with(this)
                .load(dataList.get(0)).transform(transform).into(iv_gallery)
        }

        iv_light.setOnClickListener{
            // Alternates between 2 and 1; any value other than 2 becomes 2. If capture isn't bound
            // yet, startCamera reads flashMode when building it.
            flashMode = if (flashMode!=2){
                2
            }else{
                1
            }
            imageCapture?.setFlashMode(flashMode)
        }
        // Closes without setting a result.
        iv_close.setOnClickListener{
            finish()
        }
        //切换方向
        DSRxUtils.doubleClick(tv_switch_camera,object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                toggleCamera()
            }
        })
        //拍照
        DSRxUtils.doubleClick(iv_take_picture,object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                takePicture()
            }
        })
        //重新拍照
        DSRxUtils.doubleClick(tv_agein_take_camera,object : DSRxUtils.OnEvent {
            // Restores the capture layout; the earlier file is kept and savedUri still points to
            // it until the next capture succeeds.
            override fun onEventClick() {
                previewView.visibility = View.VISIBLE
                rl_take_picture.visibility = View.VISIBLE
                iv_take_image_show.visibility = View.GONE
                ll_take.visibility = View.GONE
                rl_setting_take_camera.visibility = View.VISIBLE
            }
        })
        //使用这张
        DSRxUtils.doubleClick(tv_take_camera_use,object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // Passes whatever savedUri holds at the moment of the tap to saveImage.
                saveImage(savedUri)
            }
        })
        //相机使用帮助
        iv_use_what.setOnClickListener{
            if (DSTakeCameraUseDialog == null) {
                DSTakeCameraUseDialog = DSTakeCameraUseDialog(this)
            }
            // Shows the help dialog again on demand, without changing the launch count.
            DSTakeCameraUseDialog!!.show()
        }
        DSRxUtils.doubleClick(iv_gallery,object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // The isCameraToGallery flag tells the picker it was opened from the camera, and
                // type carries intentType.
                val intent = Intent(this@DSTakeCamActivity, DSSelectPictureActivity::class.java)
                intent.putExtra("type", intentType)
                intent.putExtra("isCameraToGallery",true)
                startActivity(intent)
            }
        })
    }

    override fun initData() {
       //没有数据初始化

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_take_camera_wm
    }


    /**
     * Delivered on the main thread; only the string "111" has an effect, and the isFinishing check
     * avoids a second finish call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> {
                if (!isFinishing) {
                    finish()
                }
            }
        }
    }
    /**
     * 切换相机位置
     */
    fun toggleCamera() {
        // Only back switches to front; any other selector becomes back. startCamera then fetches
        // the provider again and rebinds with the new lens.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }
}
