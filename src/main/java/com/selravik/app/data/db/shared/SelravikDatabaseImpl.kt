/*
 * Implements SelravikDatabase with SQLDelight by binding one driver to the generated query class
 * and inheriting transaction handling from TransacterImpl. The nested Schema creates the single
 * LocationData table at version 1. Two KClass extensions hand out the instance and the schema, so
 * callers never name the internal class.
 */
package com.selravik.app.data.db.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.selravik.app.data.db.SelravikDatabase
import com.selravik.app.data.db.SelravikDatabaseQueries

import kotlin.reflect.KClass

/** The Schema & Database Implementation */
internal class SelravikDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), SelravikDatabase {

    /**
     * Created once per database instance and shares its driver.
     */
    override val selravikDatabaseQueries: SelravikDatabaseQueries = SelravikDatabaseQueries(driver)

    object Schema : SqlSchema<QueryResult.Value<Unit>>{
        override val version: Long
            get() = 1

        // In SQLite, UNIQUE treats NULLs as distinct, so the same code can repeat across rows
        // whose input_type is NULL.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
                // A null identifier means the driver does not cache this statement. It runs once
                // with no bound parameters.
                driver.execute(
                    identifier = null,
                    sql = """
                    CREATE TABLE LocationData (
                        code TEXT NOT NULL,
                        name TEXT,
                        country_code TEXT,
                        country_flag TEXT,
                        country_name TEXT,
                        input_type TEXT,
                        timestamp TEXT DEFAULT (datetime('now')),
                        UNIQUE (code, input_type)
                    )
                """.trimIndent(),
                    parameters = 0
                )

            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }

}

/**
 * Used as SelravikDatabase::class.newInstance(driver), keeping the internal implementation out of
 * callers' reach.
 */
public fun KClass<SelravikDatabase>.newInstance(driver: SqlDriver): SelravikDatabase =
    SelravikDatabaseImpl(driver)

/**
 * Exposes the schema object so a driver can create the table before any query runs.
 */
public val KClass<SelravikDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = SelravikDatabaseImpl.Schema
