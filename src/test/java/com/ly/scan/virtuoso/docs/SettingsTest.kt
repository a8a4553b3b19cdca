/*
 * Drives the settings screen DSProtectActivity and the screens it opens through Robolectric,
 * checking what each control stores, shows or starts. setUp starts a fresh server with
 * startStandIn for every test, and tearDown stops it and Koin again, so no test inherits a running
 * client. Most tests build a new activity through settings() or feedback() and click views by id.
 * They then read the outcome from Robolectric shadows: started intents, the latest toast or
 * dialog, and the clipboard. Asynchronous replies are awaited with waitFor and waitUntil, except
 * in resetsAndExits, which moves the main looper clock forward by exactly three seconds.
 */
package com.ly.scan.virtuoso.docs

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.startStandIn
import com.ly.scan.virtuoso.stopStandIn
import com.ly.scan.virtuoso.config.DSAC
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.dialog.NewVersionDialogDS
import com.ly.scan.virtuoso.standin.StandInServer
import com.ly.scan.virtuoso.ui.mine.DSAboutUsActivity
import com.ly.scan.virtuoso.ui.mine.DSFeedbackActivity
import com.ly.scan.virtuoso.ui.mine.DSProtectActivity
import com.ly.scan.virtuoso.ui.mine.DSUsageDialogActivity
import com.ly.scan.virtuoso.ui.web.DSWebActivity
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.util.DSScanResultUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.time.Duration

/** The settings screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Reassigned in setUp for every test; feedbackAcceptedOrNotClosesWithTheAnswer stops it part
     * way through, and sameVersionIsLatestAndMustUpdateCannotBeCancelled reads its port.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The server is running before any test body builds an activity.
        server = startStandIn()
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        // The server is stopped first and history is cleared, then stopKoin ends the global Koin
        // context so it can be started again for the next test.
        server.stopStandIn()
        DSScanResultUtils.clearHistory()
        stopKoin()
    }

    /**
     * setup() drives the activity through create, start, resume and visible. Each call makes a new
     * instance, so a second call sees only what the first one left in shared storage.
     */
    private fun settings() = Robolectric.buildActivity(DSProtectActivity::class.java).setup().get()
    /**
     * performClick runs the click listener at once on the test thread, so effects that need no
     * looper can be asserted straight after.
     */
    private fun DSProtectActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun pushSwitchIsKept() {
        val check = settings().findViewById<View>(R.id.iv_check)
        // In a fresh test the switch starts selected, meaning push is on by default.
        assertTrue(check.isSelected)
        check.performClick()
        // The click writes the flag through DSAC at once, with no idling needed.
        assertFalse(DSAC.getInstance().push)
        // A second, new activity reads the stored flag when it is created, which shows the choice
        // outlives the screen that made it.
        assertFalse(settings().findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun newerVersionDownloadsAndAsksToInstall() {
        val activity = settings()
        // The version check answers asynchronously, so the test waits for a showing
        // NewVersionDialogDS instead of reading it right away.
        activity.tap(R.id.rl_update1)
        waitFor { (ShadowDialog.getLatestDialog() as? NewVersionDialogDS)?.takeIf { it.isShowing } }
        // The offered 1.0.1 is newer than the build's 1.0.0 shown in the about test, so the update
        // dialog appears instead of the up-to-date toast.
        assertEquals("发现新版本 V1.0.1", dialogText(R.id.tv_version))
        assertTrue(dialogText(R.id.tv_content).contains("修复已知问题"))
        tapDialog(R.id.tv_update)
        // After the download the activity starts an install intent; peekNextStartedActivity leaves
        // it in the queue.
        val install = waitFor { shadowOf(activity).peekNextStartedActivity() }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file name carries the offered version, and a non-zero length shows that bytes were
        // actually written.
        assertTrue(File(activity.filesDir, "update_1.0.1.apk").length() > 0)
    }

    @Test
    fun sameVersionIsLatestAndMustUpdateCannotBeCancelled() {
        val context = RuntimeEnvironment.getApplication()
        // Setting the package's versionName to the offered 1.0.1 makes both versions equal, which
        // the check reports as up to date.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0.1"
        val activity = settings()
        activity.tap(R.id.rl_update1)
        assertEquals("您已是最新版本", waitFor { ShadowToast.getTextOfLatestToast() })

        // Built directly with true as the last argument, so the must-update branch is tested
        // without a server reply offering it. Nothing in this test taps update.
        val dialog = NewVersionDialogDS(activity, "2.0.0", "notes", "http://127.0.0.1:${server.port()}/x.apk", true)
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
        // A forced update hides cancel and turns off cancelable, so neither the button nor back
        // dismisses it.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun agreementPagesComeFromTheServerAndAboutShowsTheVersion() {
        val activity = settings()
        // mapOf keeps insertion order, so started[1] is the privacy_agreement intent.
        val keys = mapOf(R.id.rl_invite1 to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")
        val started = keys.map { (id, key) ->
            activity.tap(id)
            // nextStartedActivity removes the intent from the queue, so each loop pass sees only
            // the activity its own tap started.
            shadowOf(activity).nextStartedActivity.also { assertEquals(key, it.getStringExtra("key")) }
        }
        // The privacy intent is replayed into a real DSWebActivity to check the title and URL it
        // derives from the key.
        val page = Robolectric.buildActivity(DSWebActivity::class.java, started[1]).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text)
        val url = waitFor { shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl }
        // Only the path end is compared, because the host and port come from the running server.
        assertTrue(url.endsWith("/agreement/privacy_agreement.html"))

        activity.tap(R.id.rl_gywm)
        val about = Robolectric.buildActivity(DSAboutUsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text)
        // The about screen prefixes the versionName with V, so 1.0.0 shows as V1.0.0.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
    }

    private fun feedback() = Robolectric.buildActivity(DSFeedbackActivity::class.java).setup().get()

    private fun DSFeedbackActivity.send(idea: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
        // idle runs before the caller reads the toast.
        idle()
    }

    @Test
    fun feedbackFormChecksItsFields() {
        val activity = feedback()
        // Ten digits fail the phone check.
        activity.send("好用", "1380013800")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Eleven digits that begin with 2 fail too, so the check looks at more than length.
        activity.send("好用", "23800138000")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Blank idea text counts as empty even when the phone number is valid.
        activity.send("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_idea).setText(" abc ")
        // ' abc ' has five characters but counts as 3, so the count is taken after trimming,
        // against a limit of 200.
        assertEquals("3/200", activity.findViewById<TextView>(R.id.tv_number).text)
        activity.findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
        // Exactly 200 characters reaches the limit and raises the limit toast.
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.rb_qt).performClick()
        assertEquals(99, activity.feedbackType)
    }

    @Test
    fun feedbackAcceptedOrNotClosesWithTheAnswer() {
        var activity = feedback()
        activity.send("很好用", "13800138000")
        // Submitting finishes the activity; the answer arrives asynchronously, so the test waits
        // for it.
        waitUntil { activity.isFinishing }
        // The server numbers the feedback it receives, and this is the first in the test.
        assertEquals("反馈已收到(第1条)", ShadowToast.getTextOfLatestToast())
        // With the server stopped the second send fails, yet the screen still closes, showing a
        // toast other than the success text.
        server.stop()
        activity = feedback()
        activity.send("很好用", "13800138000")
        waitUntil { activity.isFinishing }
        assertNotEquals("反馈已收到(第1条)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactNumberIsCopied() {
        val activity = feedback()
        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        // tv_lxkf opens a dialog whose tv_copy button writes the number to the system clipboard.
        tapDialog(R.id.tv_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip is non-null only after the copy, and the !! fails the test otherwise.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    /** Agreed, push on and a document kept; after the confirm, 3 s later, all is reset and the app closes. */
    private fun resetsAndExits(confirm: (DSProtectActivity) -> Unit) {
        // All three states are set first, so the final asserts prove the reset cleared them rather
        // than finding them never set.
        DSAppConfig.saveAgreement(true)
        DSAC.getInstance().push = true
        insert(doc("文档", 1))
        val activity = settings()
        confirm(activity)
        // Straight after confirming the activity is still open, because the exit is delayed.
        assertFalse(activity.isFinishing)
        // idleFor moves the looper clock forward 3 s and runs the delayed exit that then falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        assertFalse(DSMmkvUtil.getBoolean("agreement"))
        assertFalse(DSAC.getInstance().push)
        // The document inserted above must be gone too.
        assertTrue(rows().isEmpty())
    }

    @Test
    fun cancelAccountInTwoSteps() = resetsAndExits { activity ->
        activity.tap(R.id.rl_delete)
        assertEquals("注销提示", dialogText(R.id.tv_title))
        // The first confirm only swaps in a second dialog; the reset begins at the second tv_sure.
        tapDialog(R.id.tv_sure)
        assertEquals("确认注销", dialogText(R.id.tv_title))
        tapDialog(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun revokeConsent() = resetsAndExits { activity ->
        activity.tap(R.id.rl_delete_user)
        // The consent text puts the app's own app_name in front of the policy name.
        assertTrue(dialogText(R.id.tv_content).contains(activity.getString(R.string.app_name) + "隐私政策"))
        tapDialog(R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun usageSheetPlaysItsAnimation() {
        val activity = Robolectric.buildActivity(DSUsageDialogActivity::class.java).setup().get()
        // The drawable must be an AnimationDrawable that is already running once setup reaches
        // resume.
        assertTrue((activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)
    }
}
