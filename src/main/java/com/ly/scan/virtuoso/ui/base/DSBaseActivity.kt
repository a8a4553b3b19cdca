/*
 * Base activity that applies the app theme, inflates the subclass layout, locks portrait,
 * registers with XIActivityUtil and styles the status bar before running initView then initData.
 * onDestroy unregisters it, and one progress dialog is created lazily and reused.
 */
package com.ly.scan.virtuoso.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ext.appTheme
import com.ly.scan.virtuoso.ui.DSProgressDialogFragment
import com.ly.scan.virtuoso.util.XIActivityUtil

/**
 *  使用沉浸式状态栏
 */
abstract class DSBaseActivity : AppCompatActivity() {

    lateinit var progressDialogFragment: DSProgressDialogFragment

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    //初始化沉浸式
    open fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.white)
            init()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the theme applies to the window being created.
        setTheme(appTheme)
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Any exception here is swallowed, so creation continues with the orientation
            // unchanged.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        XIActivityUtil.INSTANCE.addActivity(this)
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        XIActivityUtil.INSTANCE.finishActivity(this)
    }

    fun showProgressDialog(@StringRes loadingTextId: Int) {
        // Created on first show only, then reused.
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = DSProgressDialogFragment.newInstance()
        }
        // Skips showing while the fragment is already attached.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(supportFragmentManager, loadingTextId, false)
        }
    }

    fun dismissProgressDialog() {
        // The isInitialized check avoids the lateinit exception when dismiss comes before any
        // show.
        if (this::progressDialogFragment.isInitialized && progressDialogFragment.isVisible) {
            progressDialogFragment.dismissAllowingStateLoss()
        }
    }

}
