/*
 * Shared helpers for the tax and call tests: they host a fragment in a plain activity, run the
 * main looper's queued work, and tap past the double-click guard by first moving the shadow clock
 * 600 ms.
 */
package com.ly.scan.virtuoso.taxcall

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** A plain activity (the app theme) showing [fragment], as DSMainActivity shows its tabs. */
fun host(fragment: Fragment): ActivityController<AppCompatActivity> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    // commitNow adds the fragment at once, so its views can be found as soon as host returns.
    controller.get().supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment).commitNow()
    idle()
    return controller
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A tap past DSRxUtils.doubleClick's 500 ms guard. */
fun tap(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofMillis(600))
    view.performClick()
    idle()
}
