/*
 * Calls the app's repositories, view models and recognition helpers against a StandInServer
 * started before each test on a free port. It checks both the successful answers and the error
 * messages the app returns. Repository calls are suspend functions and run under runBlocking.
 * View-model and listener results arrive on the main looper, so the local waitFor idles that
 * looper until a value appears. Images are built with ImageIO and sent as bytes or Base64; reading
 * back the size of a returned image shows it came through at 40x30.
 */
package com.ly.scan.virtuoso

import android.os.Looper
import com.google.gson.Gson
import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.bean.DSSupUpdateInfoBean
import com.ly.scan.virtuoso.bean.DSSupUpdateRequest
import com.ly.scan.virtuoso.bean.DocAnalysisBean
import com.ly.scan.virtuoso.bean.SupScanBean
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.repository.CameraRepositor
import com.ly.scan.virtuoso.repository.MainRepositoryDS
import com.ly.scan.virtuoso.standin.StandInServer
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.ui.zsscan.XTRecognizeService
import com.ly.scan.virtuoso.util.AuthService
import com.ly.scan.virtuoso.util.DSMmkvUtil
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.ly.scan.virtuoso.vm.DSFeedbackViewModelSup
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Requests through the app's own client, pointed by the ds.api.host setting at the stand-in server
 * (stubs/.../StandInServer.java) started here.
 */
@RunWith(RobolectricTestRunner::class)
class StandInApiTest {

    private lateinit var server: StandInServer
    /**
     * A getter rather than a stored value, so each use reads the application of the current
     * Robolectric run.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() {
        // The property is cleared and the server stopped first, then Koin, so the next test starts
        // with none of them.
        server.stopStandIn()
        stopKoin()
    }

    /**
     * The reified type lets each call name the wanted class without passing it; the instance is
     * resolved from Koin's global context.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * Same polling as the docs package's waitFor, but with a 10-second deadline for calls that go
     * over the network.
     */
    private fun <T> waitFor(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Idling the main looper runs posted work, such as LiveData updates, before each read.
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value")
    }

    private fun png(w: Int, h: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * Decodes with the MIME Base64 decoder, which tolerates line breaks, and reports the image as
     * WxH, e.g. "40x30".
     */
    private fun size(base64: String?) = ImageIO.read(Base64.getMimeDecoder().decode(base64).inputStream()).let { "${it.width}x${it.height}" }

    @Test
    fun updateCheck() {
        val request = DSSupUpdateRequest().apply { appSource = "dssmy"; configKey = "version_message_info" }
        // The cast to Success fails the test with a ClassCastException if the repository answered
        // with an error.
        val update = (runBlocking { get<MainRepositoryDS>().getUpdate(request) } as DSResultDataSup.Success).data!!
        // configValue holds JSON inside a string, which is parsed a second time into
        // DSSupUpdateInfoBean.
        val info = Gson().fromJson(update.configValue, DSSupUpdateInfoBean::class.java)
        assertEquals(1, update.status)
        assertEquals("1.0.1", info.versionId)
        // The download URL carries the server's own port, which is known only after it has
        // started.
        assertEquals("http://127.0.0.1:${server.port()}/download/app-1.0.1.apk", info.downloadUrl)
    }

    @Test
    fun feedback() {
        val vm = get<DSFeedbackViewModelSup>()
        vm.getFeedback(DSSupFeedbackBean().apply { content = "识别很快"; feedbackType = 1 })
        assertEquals("反馈已收到(第1条)", waitFor { vm.feedback.value })
        // Clearing the LiveData first keeps waitFor from returning the earlier answer.
        vm.feedback.value = null
        vm.getFeedback(DSSupFeedbackBean())
        // An empty bean is refused; the message is "Failed to get feedback" followed by the
        // server's reason.
        assertEquals("Failed to get feedback反馈内容为空", waitFor { vm.feedback.value })
    }

    @Test
    fun tokenIsStoredAndReusedOnTheMainThread() {
        // Expects a fresh state: no token has been stored when the test begins.
        assertFalse(DSAppConfig.hasGotToken())
        val token = AuthService.getAuth()
        assertEquals(token, DSMmkvUtil.getString("access_token"))
        assertTrue(DSAppConfig.hasGotToken())
        var reused: String? = null
        var onMain = false
        // initOcr is expected to hand back the stored token; the listener records whether it runs
        // on the main looper.
        OcrUtilSup.initOcr(context, null, object : OcrUtilSup.TokenListener {
            override fun onResult(token: String?) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                reused = token
            }
        })
        assertEquals(token, waitFor { reused })
        assertTrue(onMain)
    }

    @Test
    fun translation() {
        val token = AuthService.getAuth()!!
        val text = { s: String -> s.toRequestBody("multipart/form-data".toMediaTypeOrNull()) }
        fun translate(token: String, image: ByteArray) = runBlocking {
            get<CameraRepositor>().getTranslation(
                token, hashMapOf("from" to text("en"), "to" to text("zh"), "paste" to text("1")),
                MultipartBody.Part.createFormData("image", "a.png", image.toRequestBody("File".toMediaTypeOrNull()))
            )
        }
        assertEquals("40x30", size((translate(token, png(40, 30)) as DSResultDataSup.Success).data!!.pasteImg))
        // Bytes that are not an image and an unknown token each come back as an ErrorMessage,
        // compared by equality.
        assertEquals(DSResultDataSup.ErrorMessage("failed to translation"), translate(token, "no image".toByteArray()))
        assertEquals(
            DSResultDataSup.ErrorMessage("Access token invalid or no longer valid"),
            translate("24.unknown", png(40, 30))
        )
    }

    @Test
    fun cameraCallsWithAFetchedToken() {
        var fetched: String? = null
        OcrUtilSup.initOcr(context, null, object : OcrUtilSup.TokenListener {
            override fun onResult(token: String?) { fetched = token }
        })
        val token = waitFor { fetched }
        val vm = get<DSCameraViewModel>()
        val image = hashMapOf("image" to Base64.getEncoder().encodeToString(png(40, 30)))
        // Each call fills its own LiveData, so the three requests can be checked one after another
        // with the same token and image.
        vm.redWine(token, image)
        assertEquals("40×30", waitFor { vm.redWineData.value }.result!!.wineNameCn)
        vm.businessLicense(token, image)
        assertEquals("40×30 png", waitFor { vm.businessLicenseData.value }.words_result!!["单位名称"]!!.words)
        vm.stretchRestore(token, image)
        assertEquals("40x30", size(waitFor { vm.DSStretchRestoreData.value }.image))
    }

    @Test
    fun recognitionAnswersInTheBeansShapes() {
        AuthService.getAuth()
        val file = File.createTempFile("scan", ".png").apply { writeBytes(png(40, 30)); deleteOnExit() }
        var basic: String? = null
        var doc: String? = null
        // Both recognitions read the same file; the last assertion expects the two result shapes
        // to list the same lines.
        XTRecognizeService.recGeneralBasic(context, file.path, object : XTRecognizeService.ServiceListener {
            override fun onResult(result: String?) { basic = result }
        })
        XTRecognizeService.recExampleDoc(context, file.path, object : XTRecognizeService.ServiceListener {
            override fun onResult(result: String?) { doc = result }
        })
        val lines = Gson().fromJson(waitFor { basic }, SupScanBean::class.java).words_result!!.map { it.words }
        // Each doc result wraps its text in words.word, so it is unwrapped one level deeper than
        // the basic result's words.
        val words = Gson().fromJson(waitFor { doc }, DocAnalysisBean::class.java).results!!.map { it.words!!.word }
        assertEquals("40×30 png", lines.first())
        assertEquals(lines, words)
    }
}
