package com.ly.scan.virtuoso.docs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.api.API_HOST_PROPERTY
import com.ly.scan.virtuoso.app.DSMyApplication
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty(API_HOST_PROPERTY, "http://127.0.0.1:${server.port()}/")
        forgetFileProviderRoots()
    }

    @After
    fun tearDown() {
        System.clearProperty(API_HOST_PROPERTY)
        server.stop()
        DSScanResultUtils.clearHistory()
        stopKoin()
    }

    private fun settings() = Robolectric.buildActivity(DSProtectActivity::class.java).setup().get()
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    private fun tapDialog(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle() }

    @Test
    fun pushSwitchIsKept() {
        var activity = settings()
        val check = activity.findViewById<View>(R.id.iv_check)
        assertTrue(check.isSelected)
        check.performClick()
        assertFalse(DSAC.getInstance().push)
        activity = settings()
        assertFalse(activity.findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun newerVersionDownloadsAndAsksToInstall() {
        val activity = settings()
        activity.findViewById<View>(R.id.rl_update1).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? NewVersionDialogDS)?.takeIf { it.isShowing } }
        assertEquals("发现新版本 V1.0.1", dialogText(R.id.tv_version))
        assertTrue(dialogText(R.id.tv_content).contains("修复已知问题"))
        tapDialog(R.id.tv_update)
        val install = waitFor { shadowOf(activity).peekNextStartedActivity() }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(File(activity.filesDir, "update_1.0.1.apk").length() > 0)
    }

    @Test
    fun sameVersionIsLatestAndMustUpdateCannotBeCancelled() {
        val context = DSMyApplication.CONTEXT
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0.1"
        val activity = settings()
        activity.findViewById<View>(R.id.rl_update1).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())

        val dialog = NewVersionDialogDS(activity, "2.0.0", "notes", "http://127.0.0.1:${server.port()}/x.apk", true)
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_cancel).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun agreementPagesComeFromTheServer() {
        val activity = settings()
        val rows = mapOf(R.id.rl_invite1 to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")
        val started = rows.map { (id, key) ->
            activity.findViewById<View>(id).performClick()
            shadowOf(activity).nextStartedActivity.also { assertEquals(key, it.getStringExtra("key")) }
        }
        assertEquals("隐私政策", started[1].getStringExtra("title"))
        val page = Robolectric.buildActivity(DSWebActivity::class.java, started[1]).setup().get()
        val web = page.findViewById<WebView>(R.id.web_view)
        val url = waitFor { shadowOf(web).lastLoadedUrl }
        assertTrue(url.endsWith("/agreement/privacy_agreement.html"))
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun aboutShowsTheVersion() {
        val activity = settings()
        activity.findViewById<View>(R.id.rl_gywm).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val about = Robolectric.buildActivity(DSAboutUsActivity::class.java, intent).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
        activity.findViewById<View>(R.id.rl_yjfk).performClick()
        assertEquals(DSFeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun feedback() = Robolectric.buildActivity(DSFeedbackActivity::class.java).setup().get()

    private fun DSFeedbackActivity.fill(idea: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
        idle()
    }

    @Test
    fun feedbackFormChecksItsFields() {
        val activity = feedback()
        activity.fill("好用", "1380013800")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        activity.fill("好用", "23800138000")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        activity.fill("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.et_idea).setText(" abc ")
        assertEquals("3/200", activity.findViewById<TextView>(R.id.tv_number).text)
        activity.findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.rb_gz).performClick()
        assertEquals(3, activity.feedbackType)
        activity.findViewById<View>(R.id.rb_qt).performClick()
        assertEquals(99, activity.feedbackType)
    }

    @Test
    fun feedbackAcceptedOrNotClosesWithTheAnswer() {
        var activity = feedback()
        activity.fill("很好用", "13800138000")
        waitFor { if (activity.isFinishing) true else null }
        assertEquals("反馈已收到(第1条)", ShadowToast.getTextOfLatestToast())

        server.stop()
        activity = feedback()
        activity.fill("很好用", "13800138000")
        waitFor { if (activity.isFinishing) true else null }
        assertTrue(ShadowToast.getTextOfLatestToast() != "反馈已收到(第1条)")
    }

    @Test
    fun contactNumberIsCopied() {
        val activity = feedback()
        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        tapDialog(R.id.tv_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    private fun assertResetAfterThreeSeconds(activity: DSProtectActivity) {
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        assertFalse(DSMmkvUtil.getBoolean("agreement"))
        assertFalse(DSAC.getInstance().push)
        assertTrue(rows().isEmpty())
    }

    private fun agreedWithData() {
        DSAppConfig.saveAgreement(true)
        DSAC.getInstance().push = true
        insert(doc("文档", 1))
    }

    @Test
    fun cancelAccountInTwoStepsThenResetAndExit() {
        agreedWithData()
        val activity = settings()
        activity.findViewById<View>(R.id.rl_delete).performClick()
        assertEquals("注销提示", dialogText(R.id.tv_title))
        tapDialog(R.id.tv_sure)
        assertEquals("确认注销", dialogText(R.id.tv_title))
        tapDialog(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertResetAfterThreeSeconds(activity)
    }

    @Test
    fun revokeConsentThenResetAndExit() {
        agreedWithData()
        val activity = settings()
        activity.findViewById<View>(R.id.rl_delete_user).performClick()
        assertTrue(dialogText(R.id.tv_content).contains(activity.getString(R.string.app_name) + "隐私政策"))
        tapDialog(R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertResetAfterThreeSeconds(activity)
    }

    @Test
    fun usageSheetPlaysItsAnimation() {
        val activity = Robolectric.buildActivity(DSUsageDialogActivity::class.java).setup().get()
        val drawable = activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(drawable.isRunning)
    }
}
