/*
 * Declares the database entry point: the companion builds the schema and instances through the
 * imported schema and newInstance extensions on this interface's KClass. Callers reach the
 * LocationData statements through selravikDatabaseQueries.
 */
package com.selravik.app.data.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.selravik.app.data.db.shared.newInstance
import com.selravik.app.data.db.shared.schema

interface SelravikDatabase : Transacter {
  val selravikDatabaseQueries: SelravikDatabaseQueries

  companion object {
    val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = SelravikDatabase::class.schema

    /**
     * Allows SelravikDatabase(driver) construction syntax.
     */
    operator fun invoke(driver: SqlDriver): SelravikDatabase =
        SelravikDatabase::class.newInstance(driver)
  }
}
