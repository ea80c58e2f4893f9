@file:JvmName("SelravikDatabaseImplKt")

package com.selravik.app.data.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.selravik.app.data.db.SelravikDatabase

import kotlin.reflect.KClass

/**
 * Used as SelravikDatabase::class.newInstance(driver), keeping the internal implementation out of
 * callers' reach.
 */
public fun KClass<SelravikDatabase>.newInstance(driver: SqlDriver): SelravikDatabase =
    SelravikDatabaseImpl(driver)

public val KClass<SelravikDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = SelravikDatabaseImpl.Schema
