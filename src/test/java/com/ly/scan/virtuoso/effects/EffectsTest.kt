/*
 * Runs the effect flow end to end: DSTakeCamActivity or DSSelectPictureActivity chooses a picture,
 * DSPictureHcActivity processes it against the server, and DSResultCameraActivity saves the
 * output. Each screen is driven by the intent extras the one before it puts, chiefly type,
 * imageUri, savePath and isTake. The tests check those extras on the intents Robolectric records
 * instead of launching the next screen. Pictures come from image(), a 40x30 PNG in filesDir, and
 * the device gallery is the FakeMediaStore from EffectsTestBase, read in insertion order. idle()
 * and waitUntil() let posted and asynchronous work finish between steps.
 */
package com.ly.scan.virtuoso.effects

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.DSPermissionsTipDialog
import com.ly.scan.virtuoso.dialog.DSQuitTipDialog
import com.ly.scan.virtuoso.dialog.DSTakeCameraUseDialog
import com.ly.scan.virtuoso.ui.camera.DSPictureHcActivity
import com.ly.scan.virtuoso.ui.camera.DSResultCameraActivity
import com.ly.scan.virtuoso.ui.camera.DSSelectPictureActivity
import com.ly.scan.virtuoso.ui.camera.DSTakeCamActivity
import com.ly.scan.virtuoso.util.AuthService
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.SharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Effect camera, picture picker, processing and saving the result. */
class EffectsTest : EffectsTestBase() {

    /**
     * Starts processing the way the camera and the picker do: an effect type plus a plain file
     * path, not a content URI, under imageUri.
     */
    private fun processing(type: Int, path: String) = Robolectric.buildActivity(DSPictureHcActivity::class.java,
        Intent().putExtra("type", type).putExtra("imageUri", path)).setup().get()

    @Test
    fun processingMakesTheEffectAndOpensTheResult() {
        AuthService.getAuth() // the token the home screen fetches at start
        // Type 1, with the token already fetched, takes the success path.
        val screen = processing(1, image("me.png").path)
        val top = screen.findViewById<View>(R.id.ly_title_top)
        // The title bar is revealed only when processing has finished, so the test waits on it.
        waitUntil { top.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_composition).visibility)
        // ly_view_unlock_video hands the result to DSResultCameraActivity and finishes this
        // screen.
        screen.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(DSResultCameraActivity::class.java.name, result.component!!.className)
        // The saved effect keeps the 40-pixel width of the input picture.
        assertEquals(40, width(File(result.getStringExtra("savePath")!!)))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun processingFailureToastsAndCloses() {
        val screen = processing(6, image("haze.png").path) // no token: the service refuses it
        // The finish and the toast are polled separately, as neither is asserted to come first.
        waitUntil { screen.isFinishing }
        waitUntil { ShadowToast.getTextOfLatestToast() == "图像识别失败，请重新选择图片" }
        // The title bar never appeared, since the success path that shows it was not taken.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ly_title_top).visibility)
    }

    @Test
    fun cameraShowsHelpOnFirstOpeningsTogglesFlashAndOpensGallery() {
        // Storage read permission lets the camera query the gallery for its shortcut.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // Added oldest first, and the fake store returns rows in insertion order.
        media.add(image("old.png").path, image("new.png").path)
        val camera = Robolectric.buildActivity(DSTakeCamActivity::class.java, Intent().putExtra("type", 6)).setup().get()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is DSTakeCameraUseDialog)
        // The first opening shows the help dialog and records one showing under
        // comera_dialog_count.
        assertEquals(1, SharedPreUtils.getInstance().getParam("comera_dialog_count", 0))
        // The expected list reverses the insertion order: new.png was added last yet comes first.
        assertEquals(listOf(File(app.filesDir, "new.png").path, File(app.filesDir, "old.png").path),
            camera.getSystemPhotoList(camera)) // the gallery shortcut shows the newest

        val light = camera.findViewById<ImageView>(R.id.iv_light)
        // createdFromResId tells which mipmap the ImageView shows; one tap switches to the lit
        // icon.
        assertEquals(R.mipmap.ic_camera_title_light, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.ic_camera_title_light_on, shadowOf(light.drawable).createdFromResId)

        camera.findViewById<ImageView>(R.id.iv_gallery).performClick()
        val gallery = shadowOf(camera).nextStartedActivity
        assertEquals(DSSelectPictureActivity::class.java.name, gallery.component!!.className)
        // The gallery intent passes the camera's type 6 on and marks that it came from the camera.
        assertEquals(6, gallery.getIntExtra("type", 0))
        assertTrue(gallery.getBooleanExtra("isCameraToGallery", false))

        // after ten openings the help shows only on request
        SharedPreUtils.getInstance().setParam("comera_dialog_count", 10)
        // Clears the earlier dialog, so getLatestDialog below is null unless this opening shows
        // one.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(DSTakeCamActivity::class.java).setup().get()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        again.findViewById<ImageView>(R.id.iv_use_what).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DSTakeCameraUseDialog)
    }

    @Test
    fun cameraOpenedFromHomeHandsTheShotToProcessing() {
        // isTake true is the from-home case, in which the confirmed shot goes straight to
        // processing.
        val camera = Robolectric.buildActivity(DSTakeCamActivity::class.java,
            Intent().putExtra("type", 6).putExtra("isTake", true)).setup().get()
        // no camera device here: the shutter takes nothing, and the shot is given as the capture callback would
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        // With nothing captured, the shutter leaves the screen open.
        assertFalse(camera.isFinishing)
        val shot = image("shot.png")
        // A file URI is used; the next intent carries its path, not the URI string.
        camera.savedUri = Uri.fromFile(shot)
        camera.findViewById<View>(R.id.tv_take_camera_use).performClick()
        val next = shadowOf(camera).nextStartedActivity
        assertEquals(DSPictureHcActivity::class.java.name, next.component!!.className)
        assertEquals(6, next.getIntExtra("type", 0))
        assertEquals(shot.path, next.getStringExtra("imageUri"))
        // Confirming also inserts the shot into the gallery; it is the only row, since every test
        // starts with an empty store.
        assertEquals(listOf(shot.path), media.paths())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun pickerChoosesOnePictureNewestFirstAndOpensProcessing() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // Four rows: a JPEG, a path that does not exist, a file named .pdf that holds PNG bytes,
        // and a PNG.
        media.add(image("old.jpg").path, "/missing/gone.jpg", image("doc.pdf").path, image("new.png").path)
        val picker = Robolectric.buildActivity(DSSelectPictureActivity::class.java, Intent().putExtra("type", 6)).setup().get()
        idle()
        val rv = picker.findViewById<RecyclerView>(R.id.rv)
        // Only two are listed: the missing file and the .pdf name are both dropped, even though
        // the latter decodes, so the name decides.
        assertEquals(2, rv.adapter!!.itemCount)
        val number = picker.findViewById<TextView>(R.id.tv_choose_number)
        fun tapPicture(i: Int) {
            rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.iv_choose_pic).performClick()
            idle()
        }

        // Position 1 is old.jpg, since the list runs newest first.
        tapPicture(1)
        assertEquals("已选择1项", number.text)
        tapPicture(1) // a second tap clears it
        assertEquals("未选择照片", number.text)
        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        // Confirming with nothing chosen shows a toast and keeps the screen open.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        tapPicture(1)
        tapPicture(0) // one picture only: the newest replaces the first choice
        assertEquals("已选择1项", number.text)
        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(DSPictureHcActivity::class.java.name, next.component!!.className)
        // new.png is at position 0, which confirms the newest-first order.
        assertEquals(File(app.filesDir, "new.png").path, next.getStringExtra("imageUri"))
        assertEquals(6, next.getIntExtra("type", 0))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun pickerTakesAPhotoWithTheCameraAndListsIt() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        media.add(image("old.jpg").path)
        val picker = Robolectric.buildActivity(DSSelectPictureActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        idle()
        picker.findViewById<ImageView>(R.id.iv_take_photo).performClick()
        // The camera is started for a result, so the shot comes back to the picker instead of
        // moving on.
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(DSTakeCamActivity::class.java.name, camera.intent.component!!.className)
        // The defaults true and 9 differ from the expected values, so these asserts fail if the
        // extras were never put; type is 0, not the picker's 1.
        assertFalse(camera.intent.getBooleanExtra("isTake", true))
        assertEquals(0, camera.intent.getIntExtra("type", 9))

        val shot = image("shot.png").path
        // A RESULT_OK carrying the shot's path makes the picker insert it into the gallery at
        // once.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        assertEquals(shot, media.paths().last())
        idle(1000) // the list is read again a second later
        // old.jpg plus the new shot.
        assertEquals(2, picker.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
    }

    @Test
    fun pickerWithoutPermissionsShowsPermissionTip() {
        // With this flag set and no permission granted, the picker shows DSPermissionsTipDialog.
        DSMmkvUtil.set("isHomeFragmentReqPer", true)
        Robolectric.buildActivity(DSSelectPictureActivity::class.java).setup()
        idle()
        val tip = ShadowDialog.getLatestDialog() as DSPermissionsTipDialog
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text)
    }

    @Test
    fun resultSavesToGalleryAndHistoryThenCloses() {
        val path = image("effect.png").path
        // One earlier entry under templates shows where the new path is placed.
        SharedPreUtils.getInstance().setDataList("templates", listOf("/earlier.png"))
        val result = Robolectric.buildActivity(DSResultCameraActivity::class.java, Intent().putExtra("savePath", path)).setup().get()
        val button = result.findViewById<TextView>(R.id.tv_complte)
        // full makes the next insert throw, so the first save fails.
        media.full = true
        button.performClick()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // idle(2000) lets the delayed step after the failure run.
        idle(2000)
        // A failed save leaves templates unchanged.
        assertEquals(listOf("/earlier.png"), SharedPreUtils.getInstance().getDataList<String>("templates"))
        media.full = false
        button.performClick() // and again
        assertEquals(listOf(path), media.paths())
        // The new path goes in front of the earlier one.
        assertEquals(listOf(path, "/earlier.png"), SharedPreUtils.getInstance().getDataList<String>("templates"))
        idle(2000)
        // After the delay the button reads 完成, and a third tap closes the screen.
        assertEquals("完成", button.text)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        button.performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun resultCloseAsksFirst() {
        val result = Robolectric.buildActivity(DSResultCameraActivity::class.java, Intent().putExtra("savePath", "/x.png")).setup().get()
        result.findViewById<ImageView>(R.id.iv_close).performClick()
        val quit = ShadowDialog.getLatestDialog() as DSQuitTipDialog
        quit.findViewById<TextView>(R.id.bt_cancle).performClick()
        // Cancel keeps the screen open.
        assertFalse(result.isFinishing)
        result.findViewById<ImageView>(R.id.iv_close).performClick()
        quit.findViewById<TextView>(R.id.bt_quit).performClick()
        assertTrue(result.isFinishing)
        // Closing through the dialog saves nothing to the gallery.
        assertTrue(media.rows.isEmpty())
    }
}
