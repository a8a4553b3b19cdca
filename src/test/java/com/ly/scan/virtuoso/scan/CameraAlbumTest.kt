/*
 * Robolectric tests of the capture flow, built on ScanTestBase's helpers for opening screens with
 * extras, tapping, idling and making pictures, Photo lists and media-store entries. On the camera
 * screen, the album answers with code 701 and a Photo. The camera then hands the page to the
 * preview, and routes the preview's 999 answer by contentType: document scans go to the save
 * screen, text scans to another preview, and tensile scans to DSTensileActivity. In retake mode
 * the camera instead answers its caller with 601. The album screen is tested for which device
 * pictures it lists, the copies it answers with, and its selection limits.
 */
package com.ly.scan.virtuoso.scan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.XTPermissionsTipDialog
import com.ly.scan.virtuoso.ui.camera.DSCameraNewActivity
import com.ly.scan.virtuoso.ui.camera.DSPhotoAlbumActivity
import com.ly.scan.virtuoso.ui.camera.DSPhotoPreviewActivity
import com.ly.scan.virtuoso.ui.home.DSScanSaveActivity
import com.ly.scan.virtuoso.ui.home.DSTensileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraAlbumTest : ScanTestBase() {

    /** Opens the album, which answers with [page]. */
    private fun DSCameraNewActivity.albumAnswers(page: String): Intent {
        // The album is started for a result. The album's reply (code 701 with a Photo of the
        // single page) is then fed straight back. The album intent is returned so the caller can
        // check the extras it was started with.
        findViewById<View>(R.id.tv_album).tap()
        val album = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(album, 701, Intent().putExtra("photos", photo(page)))
        return album
    }

    /** The preview answers [resultCode]; gives the screen started then. */
    private fun DSCameraNewActivity.previewAnswers(resultCode: Int): Intent? {
        // After the album's answer, the camera must have started the preview for a result. The
        // preview's own Photo is echoed back with resultCode, and whatever the camera started in
        // response is returned, or null if it started nothing.
        val preview = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(DSPhotoPreviewActivity::class.java.name, preview.component!!.className)
        shadowOf(this).receiveResult(preview, resultCode, Intent().putExtra("photos", preview.getParcelableExtra<Photo>("photos")))
        return shadowOf(this).nextStartedActivity
    }

    private fun DSPhotoAlbumActivity.pick(vararg positions: Int) = positions.forEach {
        val list = findViewById<RecyclerView>(R.id.rv_photo_album)
        // Laying the list out at its current bounds binds the view holders. Without this,
        // findViewHolderForAdapterPosition can return null and the !! fails.
        list.layout(list.left, list.top, list.right, list.bottom)
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
        idle()
    }

    private fun DSPhotoAlbumActivity.chosen() = findViewById<TextView>(R.id.tv_selector_number).text.toString()

    private fun Activity.refusePermissions() {
        // This answers the last permission request with PERMISSION_DENIED for every permission
        // asked, then expects the tip dialog.
        val request = shadowOf(this).lastRequestedPermission
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is XTPermissionsTipDialog)
    }

    @Test
    fun cameraWithoutCameraGoesThroughAlbumAndPreviewToSave() {
        val camera = open<DSCameraNewActivity>("contentType" to 0)
        // Robolectric offers no working camera, so taking a picture only toasts. The flow has to
        // go through the album instead.
        camera.findViewById<View>(R.id.iv_take_picture).tap()
        assertEquals("相机不可用，请从相册选择", ShadowToast.getTextOfLatestToast())

        // A document scan passes its current card type to the album.
        assertEquals("银行卡", camera.albumAnswers("/p/a.png").getStringExtra("cardType"))
        val save = camera.previewAnswers(999)!!
        assertEquals(DSScanSaveActivity::class.java.name, save.component!!.className)
        assertEquals("/p/a.png", save.getParcelableExtra<Photo>("photos")!!.paths!![0])
        assertTrue(camera.isFinishing)
    }

    @Test
    fun cameraAnswersByContentType() {
        val text = open<DSCameraNewActivity>("contentType" to 1)
        assertEquals(View.GONE, text.findViewById<View>(R.id.rv_card_type).visibility)
        text.albumAnswers("/p/a.png")
        assertEquals(DSPhotoPreviewActivity::class.java.name, text.previewAnswers(999)!!.component!!.className)
        // A text scan answers the preview's 999 by opening another preview, then finishes.
        assertTrue(text.isFinishing) // saved by the preview already

        val stretch = open<DSCameraNewActivity>("contentType" to 5)
        stretch.albumAnswers("/p/a.png")
        assertEquals(DSTensileActivity::class.java.name, stretch.previewAnswers(999)!!.component!!.className)

        // In retake mode the card type and the allowed page count are passed on to the album. The
        // album's page goes straight back to the caller as code 601 instead of opening a preview.
        val retake = open<DSCameraNewActivity>("isagin" to 1, "isSelectorqNumber" to 1, "cardType" to "身份证")
        val album = retake.albumAnswers("/p/new.png")
        assertEquals("身份证" to 1, album.getStringExtra("cardType") to album.getIntExtra("isSelectorqNumber", 0))
        assertEquals(601, shadowOf(retake).resultCode)
        assertEquals("/p/new.png", shadowOf(retake).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!![0])
    }

    @Test
    fun cardTypeBelongsToDocumentScansOnly() {
        val camera = open<DSCameraNewActivity>("contentType" to 0)
        fun tapItem(list: Int, position: Int) {
            val rv = camera.findViewById<RecyclerView>(list)
            rv.layout(rv.left, rv.top, rv.right, rv.bottom)
            rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }
        fun album(): Intent {
            camera.findViewById<View>(R.id.tv_album).tap()
            return shadowOf(camera).nextStartedActivityForResult.intent
        }
        tapItem(R.id.rv_card_type, 1) // 身份证
        tapItem(R.id.rv_function, 1) // 拍图识字
        // Choosing text recognition drops the card type from the album intent. Going back to
        // document scan brings back the card type picked before, at position 1 of rv_card_type.
        assertEquals(1 to null, album().let { it.getIntExtra("contentType", -1) to it.getStringExtra("cardType") })
        tapItem(R.id.rv_function, 0) // 文档扫描
        assertEquals(0 to "身份证", album().let { it.getIntExtra("contentType", -1) to it.getStringExtra("cardType") })
    }

    @Test
    fun refusedPermissionsShowTheTip() {
        open<DSCameraNewActivity>().refusePermissions()
        open<DSPhotoAlbumActivity>().refusePermissions()
    }

    @Test
    fun albumListsDevicePicturesAndAnswersCopies() {
        grantStorage()
        val a = picture("a.png")
        // Five media-store entries are made: three real pictures whose extensions differ in case,
        // a path with no file, and a text file. Only the three pictures are listed.
        mediaStore(a, picture("b.jpg"), picture("c.JPEG"), "/gone/x.png", File(app.cacheDir, "n.txt").apply { writeText("x") }.path)
        val album = open<DSPhotoAlbumActivity>("contentType" to 0)
        assertEquals(3, album.findViewById<RecyclerView>(R.id.rv_photo_album).adapter!!.itemCount)

        album.findViewById<View>(R.id.tv_next_step).tap()
        // "Next" with nothing picked only toasts, and no result is set.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        album.pick(0, 1, 2)
        assertEquals("已选择图片3张", album.chosen())
        album.findViewById<View>(R.id.tv_next_step).tap()

        assertEquals(701, shadowOf(album).resultCode)
        val photos = shadowOf(album).resultIntent.getParcelableExtra<Photo>("photos")!!
        assertEquals(3, photos.paths!!.distinct().size) // copies made in one millisecond keep their own files
        // Every path is a copy under filesDir with the same byte length as a.png, since the
        // assertion compares each copy against a.png.
        photos.paths!!.forEach { assertTrue(it.startsWith(app.filesDir.path) && File(it).length() == File(a).length()) }
    }

    @Test
    fun albumLimits() {
        grantStorage()
        mediaStore(picture("a.png"), picture("b.png"), picture("c.png"))
        val card = open<DSPhotoAlbumActivity>("cardType" to "身份证")
        // An ID-card album allows two pictures. Picking 0 and 1 selects them, and the third pick
        // is refused with a toast. The next pick(1, 2) toggles 1 off and 2 on, which leaves 0 and
        // 2, so two are chosen.
        card.pick(0, 1, 2)
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
        card.pick(1, 2)
        assertEquals("已选择图片2张", card.chosen())

        val licence = open<DSPhotoAlbumActivity>("contentType" to 3)
        // With contentType 3 the album keeps a single picture, so the second pick leaves the count
        // at one.
        licence.pick(0, 1)
        assertEquals("已选择图片1张", licence.chosen())

        // In retake mode isSelectorqNumber sets the limit, so with a limit of 1 the second pick is
        // refused with a toast.
        open<DSPhotoAlbumActivity>("isagin" to 1, "isSelectorqNumber" to 1).pick(0, 1)
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
    }
}
