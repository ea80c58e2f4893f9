package com.selravik.app.data.db

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver

/** Android SQLite driver for SQLDelight. */
class DatabaseDriverFactory(private val context: Context) {
    /**
     * Opens or creates the on-device file SelravikDatabase.db using the generated schema.
     */
    fun createDriver(): SqlDriver =
        AndroidSqliteDriver(SelravikDatabase.Schema, context, "SelravikDatabase.db")
}
