package com.ly.scan.virtuoso.app

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class DSMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        startKoin {
            androidContext(this@DSMyApplication)
            modules(appModule)
        }
    }
}
