/*
 * Hosts the app's main screen: a bottom bar of four tabs (ll_one, ll_two, ll_four, ll_five) that
 * swaps fragments inside fl_container, plus a path that opens the camera screen. Each tab tap
 * resets every tab's style with updateDefault, hides every fragment created so far, then adds or
 * shows the chosen one in a single transaction. When the activity is created or receives a new
 * intent carrying a TextScan or DCScan "intent" extra, it checks the network and OCR token before
 * calling toCamera. Back must be pressed twice within two seconds to finish.
 */
package com.ly.scan.virtuoso.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.ui.camera.DSCameraNewActivity
import com.ly.scan.virtuoso.ui.home.DSHomeFragmentScan
import com.ly.scan.virtuoso.ui.home.DSTaxFragment
import com.ly.scan.virtuoso.ui.mine.DSMineDocumentFragment
import com.ly.scan.virtuoso.ui.mulcall.MulCallFragment
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.AuthService
import com.ly.scan.virtuoso.util.isInternetAvailable
import com.ly.scan.virtuoso.util.DSObjectUtils

import kotlinx.android.synthetic.main.dd__activity_main_sup.*

private const val DCScan = "DCScan"
/**
 * Values compared against the "intent" string extra in onCreate and onNewIntent, and mapped to a
 * content type in toCamera.
 */
private const val TextScan = "TextScan"

class DSMainActivity : DSBaseActivity() {
    override fun setLayoutId(): Int = R.layout.dd__activity_main_sup

    private var XTHomeFragment: DSHomeFragmentScan? = null
    private var XTMineDocumentFragment: DSMineDocumentFragment? = null
    private var DSTaxFragment: DSTaxFragment? = null
    private var mulCallFragment: MulCallFragment? = null

    /**
     * Request code passed to startActivityForResult when toCamera opens the camera screen.
     */
    private val REQUEST_CODE_GENERAL_BASIC_MAIN = 102

    var builder: AlertDialog.Builder? = null

    // 扫描码
    private val REQUEST_CODE_SCAN_MAIN = 104

    private var lastPosition: Int = 0

    val handler = Handler()

    /**
     * Passes every fragment created so far to hide on the given transaction. Fields still null
     * are skipped.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        XTHomeFragment?.let {
            transaction.hide(it)
        }

        XTMineDocumentFragment?.let {
            transaction.hide(it)
        }

        DSTaxFragment?.let {
            transaction.hide(it)
        }

        mulCallFragment?.let {
            transaction.hide(it)
        }
    }

    /**
     * Needs XTHomeFragment already set, because the !! below throws on null; initView creates it
     * just before calling this.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this).apply { statusBarDarkFont(true); init() }
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.fl_container, XTHomeFragment!!)
        beginTransaction.commit()
        // Gives the home tab the selected look by hand, since no tap goes through the click
        // listener for the first tab.
        tv_one.setTextColor(resources.getColor(R.color.colorAccent))
        iv_one.setImageResource(R.mipmap.icon_home_selector)
        ll_one.isSelected = true
    }

    /**
     * 跳转到拍照界面
     */
    private fun toCamera(intent: String) {
        // TextScan maps to 1, while DCScan and any other string map to 0.
        val contentType =
            when (intent) {
                TextScan -> 1
                DCScan -> 0
                else -> 0

            }
        val intentOCR = Intent(this, DSCameraNewActivity::class.java)
        // The file returned by XTFileUtilSup.getSaveFile is handed to the camera screen only as an
        // absolute path string under "outputFilePath".
        val file = XTFileUtilSup.getSaveFile(this)
        intentOCR.putExtra("outputFilePath", file.absolutePath)
        intentOCR.putExtra("contentType", "general")
        intentOCR.putExtra("contentType", contentType)
        startActivityForResult(intentOCR, REQUEST_CODE_GENERAL_BASIC_MAIN)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Records when the main screen was set up; loadTime keeps this value and initView does not
        // read it again.
        loadTime = System.currentTimeMillis()
        // Creating the home fragment here meets setDefaultFragment's need for a non-null
        // XTHomeFragment.
        if (XTHomeFragment == null) {
            XTHomeFragment = DSHomeFragmentScan()
        }
        setDefaultFragment()
        ll_one.setOnClickListener {
            // Tapping the tab that is already selected does nothing, so its fragment is neither
            // added again nor shown twice.
            if (ll_one.isSelected) return@setOnClickListener
            val beginTransaction = supportFragmentManager.beginTransaction()
            // Every tab is reset to its unselected style first, so only the tab styled below looks
            // selected after the tap.
            updateDefault()
            hideFragment(beginTransaction)
            ImmersionBar.with(this).apply { statusBarDarkFont(true); init() }
            // Each tab's fragment is built once, on its first tap, and kept in its field. A new
            // instance is added into fl_container; a kept one is shown
            // again.
            if (XTHomeFragment == null) {
                XTHomeFragment = DSHomeFragmentScan()
                beginTransaction.add(R.id.fl_container, XTHomeFragment!!)
            } else {
                beginTransaction.show(XTHomeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.colorAccent))
            iv_one.setImageResource(R.mipmap.icon_home_selector)
            ll_one.isSelected = true
            beginTransaction.commit()
            // The home tab sets a white content background, while the other three tabs set
            // color_f5f5f5.
            ly_content.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
        }
        ll_two.setOnClickListener {
            if (ll_two.isSelected) return@setOnClickListener
            val beginTransaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(beginTransaction)
            ImmersionBar.with(this).apply { statusBarDarkFont(true); init() }
            if (XTMineDocumentFragment == null) {
                XTMineDocumentFragment = DSMineDocumentFragment()
                beginTransaction.add(R.id.fl_container, XTMineDocumentFragment!!)
            } else {
                beginTransaction.show(XTMineDocumentFragment!!)
            }

            tv_two.setTextColor(resources.getColor(R.color.colorAccent))
            iv_two.setImageResource(R.mipmap.icon_document_selector)
            ll_two.isSelected = true
            beginTransaction.commit()
            ly_content.setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
        }

        ll_four.setOnClickListener {
            if (ll_four.isSelected) return@setOnClickListener
            val beginTransaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(beginTransaction)
            ImmersionBar.with(this).apply { statusBarDarkFont(true); init() }
            if (DSTaxFragment == null) {
                DSTaxFragment = DSTaxFragment()
                beginTransaction.add(R.id.fl_container, DSTaxFragment!!)
            } else {
                beginTransaction.show(DSTaxFragment!!)
            }
            tv_four.setTextColor(resources.getColor(R.color.colorAccent))
            iv_four.setImageResource(R.mipmap.icon_app_selector)
            ll_four.isSelected = true
            beginTransaction.commit()
            ly_content.setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
        }

        ll_five.setOnClickListener {
            if (ll_five.isSelected) return@setOnClickListener
            val beginTransaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(beginTransaction)
            ImmersionBar.with(this).apply { statusBarDarkFont(true); init() }
            if (mulCallFragment == null) {
                mulCallFragment = MulCallFragment()
                beginTransaction.add(R.id.fl_container, mulCallFragment!!)
            } else {
                beginTransaction.show(mulCallFragment!!)
            }
            tv_five.setTextColor(resources.getColor(R.color.colorAccent))
            iv_five.setImageResource(R.mipmap.icon_mine_selector)
            ll_five.isSelected = true
            beginTransaction.commit()
            ly_content.setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
        }

        // AuthService.getAuth runs on a new plain thread, so initView returns without waiting for
        // it.
        Thread(Runnable {
            AuthService.getAuth()
        }).start()
    }

    /**
     * 上次加载时间
     */
    var loadTime: Long = 0

    override fun initData() {
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means no press yet.
     */
    private var firstTime: Long = 0

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // First press at 10000 ms: 10000 - 0 > 2000, so the toast shows and firstTime becomes
        // 10000. Press again at 11500: the gap is 1500, so the activity finishes. Press at 12500
        // instead: the gap is 2500, so the toast shows again.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    /**
     * Puts all four tabs in the unselected state: grey text, plain icons and isSelected false;
     * each tap listener then restyles only its own tab.
     */
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_four.isSelected = false
        ll_five.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_two.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_four.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_five.setTextColor(resources.getColor(R.color.color_cccccc))
        iv_one.setImageResource(R.mipmap.icon_home)
        iv_two.setImageResource(R.mipmap.icon_document)
        iv_four.setImageResource(R.mipmap.icon_app)
        iv_five.setImageResource(R.mipmap.icon_mine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first, so the launch intent is handled only after the base activity
        // has set up the screen.
        super.onCreate(savedInstanceState)
        intent.let {
            val intent = it.getStringExtra("intent")
            if (DSObjectUtils.isNotEmpty(intent)) {
                when (intent) {
                    TextScan, DCScan -> {
                        // With no network, a toast is shown and the method returns, so the camera
                        // is not opened.
                        if (!isInternetAvailable()) {
                            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // Without a token, OCR is initialised first and the camera opens only if
                        // the listener reports true; with a token, the camera opens at once.
                        if (!DSAppConfig.hasGotToken()) {
                            OcrUtilSup.initOcr(this, object : OcrUtilSup.InitListener {
                                override fun onResult(isSucceed: Boolean?) {
                                    if (isSucceed!!) {
                                        toCamera(intent)
                                    }
                                }
                            })
                        } else {
                            toCamera(intent)
                        }
                    }
                }
                // Removes the extra from the launch intent after handling, so later reads of this
                // intent no longer find it.
                it.removeExtra("intent")
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Same flow as onCreate, applied to the intent passed to this call.
        intent!!.let {
            val nIntent = it.getStringExtra("intent")
            if (DSObjectUtils.isNotEmpty(nIntent)) {
                when (nIntent) {
                    TextScan, DCScan -> {
                        if (!isInternetAvailable()) {
                            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                            return
                        }
                        if (!DSAppConfig.hasGotToken()) {
                            OcrUtilSup.initOcr(this, object : OcrUtilSup.InitListener {
                                override fun onResult(isSucceed: Boolean?) {
                                    if (isSucceed!!) {
                                        toCamera(nIntent)
                                    }
                                }
                            })
                        } else {
                            toCamera(nIntent)
                        }
                    }
                }
                this.intent.removeExtra("intent")
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is intentionally not saved.
    }
}
