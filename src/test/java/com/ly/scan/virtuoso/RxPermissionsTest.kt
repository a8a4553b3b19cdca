package com.ly.scan.virtuoso

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Application
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxPermissionsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun grantedAnswersAtOnce() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        RxPermissions(activity).requestEach(CAMERA).test()
            .assertValues(Permission(CAMERA, true, false)).assertComplete()
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun deniedIsAskedAndEmitsNotGranted() {
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
        val answers = RxPermissions(activity).requestEach(CAMERA, READ_EXTERNAL_STORAGE).test()
        answers.assertNoValues()

        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))

        answers.assertValues(Permission(CAMERA, false, false), Permission(READ_EXTERNAL_STORAGE, true, false))
            .assertComplete()
    }
}
