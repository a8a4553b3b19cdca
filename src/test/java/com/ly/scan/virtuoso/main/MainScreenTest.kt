/*
 * Robolectric tests of the main screen, driven end to end through DSMainActivity. Each test starts
 * its own StandInServer, which answers the token and today-in-history requests, and stops it
 * together with Koin afterwards. launch() runs the whole activity lifecycle and then drains the
 * main looper, so work posted during start-up has run before any assertion. The tabs, color and
 * icon helpers read the bottom bar and the fragment container. Tests that wait on the network poll
 * against a wall-clock deadline, idling the looper between sleeps so that background answers can
 * reach the UI.
 */
package com.ly.scan.virtuoso.main

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.startStandIn
import com.ly.scan.virtuoso.stopStandIn
import com.ly.scan.virtuoso.standin.StandInServer
import com.ly.scan.virtuoso.ui.DSMainActivity
import com.ly.scan.virtuoso.ui.camera.DSCameraNewActivity
import com.ly.scan.virtuoso.ui.home.DSHomeFragmentScan
import com.ly.scan.virtuoso.ui.home.DSTaxFragment
import com.ly.scan.virtuoso.ui.mine.DSMineDocumentFragment
import com.ly.scan.virtuoso.ui.mulcall.MulCallFragment
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.adapter.DSTodayHistoryAdapter
import com.ly.scan.virtuoso.dialog.DSUseSpecialEffectDialog
import com.ly.scan.virtuoso.ui.DSManageSpaceActivity
import com.ly.scan.virtuoso.ui.camera.DSTakeCamActivity
import com.ly.scan.virtuoso.ui.home.DSPhotoFormatListActivity
import com.ly.scan.virtuoso.ui.mine.DSProtectActivity
import com.ly.scan.virtuoso.ui.translate.DSCameraTranslateActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    // DSMainActivity asks for a token and the home tab for today in history: both go to the stand-in
    private lateinit var server: StandInServer

    /**
     * Each test gets a fresh server, so settings swapped in by one test (see
     * homeListsTodayInHistory) never reach the next.
     */
    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() {
        // The server is stopped first, then Koin. stopKoin clears the global Koin context so that
        // the next test's application can start it again.
        server.stopStandIn()
        stopKoin()
    }

    /**
     * Robolectric's main looper only runs queued tasks when told to. Anything posted by a click, a
     * fragment transaction or a network callback stays pending until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() drives create, start, resume and visible. The idle afterwards lets posted start-up
     * work finish. The default intent is a plain launch with no extras.
     */
    private fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), DSMainActivity::class.java)) =
        Robolectric.buildActivity(DSMainActivity::class.java, intent).setup().also { idle() }

    // the tab fragments, without the library ones (ImmersionBar, Glide) the manager also holds
    private fun DSMainActivity.tabs() = supportFragmentManager.fragments.filter { it.id == R.id.fl_container }

    /**
     * Reads the label colour, which the bar switches to colorAccent for the selected tab.
     */
    private fun DSMainActivity.color(id: Int) = findViewById<TextView>(id).currentTextColor

    /**
     * createdFromResId gives the resource id the drawable was loaded from, so icons are compared
     * by id rather than by pixels.
     */
    private fun DSMainActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun launcherOpensOnTheHomeTab() {
        val context = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest. The !! makes the test fail outright if no
        // launcher entry exists.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(DSMainActivity::class.java.name, launcher.component!!.className)

        val activity = launch().get()
        // single() also checks that only the home fragment exists at start. The other tab
        // fragments are added the first time their tab is chosen.
        val home = activity.tabs().single()
        assertTrue(home is DSHomeFragmentScan && home.isVisible)
        assertTrue(activity.findViewById<android.view.View>(R.id.ll_one).isSelected)
        assertEquals(ContextCompat.getColor(context, R.color.colorAccent), activity.color(R.id.tv_one))
        assertEquals(R.mipmap.icon_home_selector, activity.icon(R.id.iv_one))
        val background = activity.findViewById<android.view.View>(R.id.ly_content).background as ColorDrawable
        assertEquals(ContextCompat.getColor(context, R.color.white), background.color)

        // the system's "manage space" button opens DSManageSpaceActivity
        val manageSpace = context.packageManager.getApplicationInfo(context.packageName, 0).manageSpaceActivityName
        assertEquals(DSManageSpaceActivity::class.java.name, manageSpace)
        // isShown only holds once the activity has reached the visible state, so this checks that
        // the manage-space screen sets up without failing.
        assertTrue(Robolectric.buildActivity(DSManageSpaceActivity::class.java).setup().get().window.decorView.isShown)
    }

    @Test
    fun homeEntriesStartTheirScreens() {
        val activity = launch().get()
        // nextStartedActivity removes the intent it returns, so each call sees only the screen
        // started by its own click. A click that starts nothing gives null, and the following !!
        // fails.
        fun open(id: Int): Intent {
            activity.findViewById<android.view.View>(id).performClick()
            idle()
            return shadowOf(activity).nextStartedActivity
        }
        val scans = listOf(R.id.tv_doc_scan, R.id.tv_text_scan, R.id.tv_red_wine, R.id.tv_business_license, R.id.tv_exam, R.id.tv_tensile)
        // The position in the list is the expected contentType: document scan gives 0, text scan
        // 1, and so on up to the tensile entry, which gives 5.
        scans.forEachIndexed { contentType, id ->
            val intent = open(id)
            assertEquals(DSCameraNewActivity::class.java.name, intent.component!!.className)
            assertEquals(contentType, intent.getIntExtra("contentType", -1))
        }
        assertEquals(DSCameraTranslateActivity::class.java.name, open(R.id.tv_translate).component!!.className)
        assertEquals(DSPhotoFormatListActivity::class.java.name, open(R.id.tv_format).component!!.className)
        assertEquals(DSProtectActivity::class.java.name, open(R.id.tv_setting).component!!.className)
        // the AI effects first offer themselves in DSUseSpecialEffectDialog
        for ((id, type) in listOf(R.id.tv_selfie_anime to 1, R.id.tv_dehaze to 6)) {
            activity.findViewById<android.view.View>(id).performClick()
            // The cast fails if the click showed any other dialog. Confirming through
            // ll_unlock_home_popup should dismiss the dialog and start the camera.
            val dialog = ShadowDialog.getLatestDialog() as DSUseSpecialEffectDialog
            dialog.findViewById<android.view.View>(R.id.ll_unlock_home_popup).performClick()
            idle()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(DSTakeCamActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("type", -1))
            assertTrue(intent.getBooleanExtra("isTake", false)) // the shot goes on to processing
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun homeListsTodayInHistory() {
        val today = LocalDate.now()
        val settings = File.createTempFile("standin", ".properties")
        // The extra line is keyed by today's month and day (for example 3-14 on March 14) and is
        // appended to a copy of the default settings. Its value carries the year and title
        // asserted below.
        settings.writeText(File(StandInServer.DEFAULT_SETTINGS).readText() +
            "\nhistory.${today.monthValue}-${today.dayOfMonth}.1=2000|千年虫|\n")
        // The server only reads its settings at start, so it is restarted with the copy before the
        // activity asks for the list.
        server.stopStandIn()
        server = startStandIn(settings.toPath())

        val activity = launch().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_today_history)
        // The history answer arrives on a background thread. Sleeping lets it land, and idle()
        // delivers it to the adapter. The loop stops after 10 s, and single() then fails if
        // nothing came.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        val item = (list.adapter as DSTodayHistoryAdapter).data.single()
        assertEquals("2000" to "千年虫", item.year to item.title)
    }

    @Test
    fun tabsAddTheirFragmentOnceThenShowAndHide() {
        val activity = launch().get()
        val tabs = listOf(
            Triple(R.id.ll_two, DSMineDocumentFragment::class.java, R.mipmap.icon_document_selector),
            Triple(R.id.ll_four, DSTaxFragment::class.java, R.mipmap.icon_app_selector),
            Triple(R.id.ll_five, MulCallFragment::class.java, R.mipmap.icon_mine_selector)
        )
        // Each tab must end with exactly its own fragment visible and itself selected, while the
        // home tab falls back to its plain icon.
        for ((tab, type, icon) in tabs) {
            activity.findViewById<android.view.View>(tab).performClick()
            idle()
            val shown = activity.tabs().filter { !it.isHidden }
            assertEquals(listOf(type), shown.map { it.javaClass })
            assertTrue(activity.findViewById<android.view.View>(tab).isSelected)
            assertFalse(activity.findViewById<android.view.View>(R.id.ll_one).isSelected)
            assertEquals(R.mipmap.icon_home, activity.icon(R.id.iv_one))
        }
        // After the loop the last tab chosen keeps its selected icon.
        assertEquals(R.mipmap.icon_mine_selector, activity.icon(R.id.iv_five))
        activity.findViewById<android.view.View>(R.id.ll_one).performClick()
        idle()
        // four fragments, each added once; only home is shown again
        assertEquals(4, activity.tabs().size)
        assertEquals(listOf(DSHomeFragmentScan::class.java),
            activity.tabs().filter { !it.isHidden }.map { it.javaClass })
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = launch().get()
        // The first press only shows the reminder toast. The second comes straight after it, well
        // inside two seconds, so the activity finishes.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scanIntentOpensTheCameraAfterGettingAToken() {
        val context = RuntimeEnvironment.getApplication()
        // The "intent" extra asks the main screen to go straight to a scan. "TextScan" is expected
        // to open the camera with contentType 1, but only after a token has come back from the
        // server.
        val controller = launch(Intent(context, DSMainActivity::class.java).putExtra("intent", "TextScan"))
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 10_000
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
            // Other screens started meanwhile are consumed and skipped; only a DSCameraNewActivity
            // start ends the loop.
            started = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == DSCameraNewActivity::class.java.name }
        }
        assertEquals(1, started!!.getIntExtra("contentType", -1))
        assertTrue(started.getStringExtra("outputFilePath")!!.isNotEmpty())
        // the intent is used once
        assertNull(activity.intent.getStringExtra("intent"))

        // A later intent with "DCScan" reaches the running activity through onNewIntent and starts
        // the document camera (contentType 0) within a single idle, with no polling.
        controller.newIntent(Intent().putExtra("intent", "DCScan"))
        idle()
        assertEquals(0, shadowOf(activity).nextStartedActivity.getIntExtra("contentType", -1))
    }

    @Test
    fun scanIntentWithoutNetworkOnlyToasts() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the device looks offline, so the scan request never reaches the
        // token step.
        shadowOf(manager).setActiveNetworkInfo(null)
        val activity = launch(Intent(context, DSMainActivity::class.java).putExtra("intent", "DCScan")).get()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        // The safe call keeps a null from failing here; the assertion only requires that no camera
        // was started.
        assertNull(shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == DSCameraNewActivity::class.java.name })
    }
}
