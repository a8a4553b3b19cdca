/*
 * Launches the app's launcher activity under Robolectric against a StandInServer and prints every
 * visible, non-empty TextView as an indented tree. The activity class comes from the package
 * manager's launch intent, so the run follows whatever the manifest declares. After setup, the
 * main looper is idled repeatedly so that answers can arrive before printing. The finally block
 * stops the server and Koin even if the launch fails.
 */
package com.ly.scan.virtuoso

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, its host here: the stand-in server, the ds.api.host setting
 * pointing at it, DSMyApplication and the manifest's launcher activity; then prints what the screen
 * shows. Run it with `mvn -B test -Dtest=StartApp` (not part of the plain test run).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = startStandIn()
        try {
            val context = RuntimeEnvironment.getApplication()
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            // The class is loaded by name; the cast is unchecked because forName returns Class<*>.
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launcher.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, launcher).setup().get()
            // let the home tab's requests come back
            repeat(100) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("== ${type.simpleName} (${context.packageName})")
            print(activity.window.decorView, "")
        } finally {
            server.stopStandIn()
            stopKoin()
        }
    }

    private fun print(view: View, indent: String) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.text}")
        // Each level down adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
