/*
 * Starts Koin when the process starts, before any activity is created, registering the shared
 * modules plus the Android database module with the application as its Android context.
 */
package com.selravik.app.android

import android.app.Application
import com.selravik.app.android.di.databaseModule
import com.selravik.app.di.sharedKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class SelravikApp : Application() {

    override fun onCreate() {
        super.onCreate()
        initKoin()
    }

    private fun initKoin() {
        val modules = sharedKoinModules + databaseModule
        startKoin {
            androidContext(this@SelravikApp)
            modules(modules)
        }
    }
}
