
/*
 * Koin module that opens the SQLDelight database: one SqlDriver made from the Android context, and
 * one SelravikDatabase built on it.
 */
package com.selravik.app.android.di

import app.cash.sqldelight.db.SqlDriver
import com.selravik.app.data.db.SelravikDatabase
import com.selravik.app.data.db.DatabaseDriverFactory
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    // One shared driver backs the single database; androidContext() requires the context
    // registered at startup.
    single<SqlDriver> { DatabaseDriverFactory(context = androidContext()).createDriver() }
    single<SelravikDatabase> {
        // get() resolves the SqlDriver single above, so the database and everything using it share
        // that one driver for as long as Koin runs.
        SelravikDatabase(
            get()
        )
    }
}
