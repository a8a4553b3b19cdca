/*
 * Sets up the app at start: stores the Application context, saves the channel name, then starts
 * Koin with appModule.
 */
package com.ly.scan.virtuoso.app

import android.app.Application
import android.content.Context
import com.ly.scan.virtuoso.util.DSChannelUtilSup
import com.ly.scan.virtuoso.util.DSMmkvUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class DSMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first because AppDatabase.getInstance builds from CONTEXT, and reading it before
        // this assignment throws.
        CONTEXT = this
        // 渠道名, 每个请求的 channel 头从这里读
        DSMmkvUtil.set("dst_chl", DSChannelUtilSup.getChannel(this))
        startKoin {
            androidContext(this@DSMyApplication)
            modules(appModule)
        }
    }
}
