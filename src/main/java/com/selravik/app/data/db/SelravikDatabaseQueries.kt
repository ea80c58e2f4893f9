/*
 * Runs every read and write on the LocationData table through one SqlDriver. Reads return Query
 * objects that map each cursor row, by column index 0 to 6, to a caller mapper or to LocationData.
 * Writes call driver.execute and then notifyQueries with the table name, so any listening query on
 * LocationData re-runs. The lookup by code and tag changes its SQL text when the tag is null, so
 * it has its own Query subclass.
 */
package com.selravik.app.data.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class SelravikDatabaseQueries internal constructor(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Column 0 is asserted non-null with !!, while columns 1 to 6 may be null; the number is the
   * query's cache identifier.
   */
  public fun <T : Any> selectAllLocations(mapper: (
    code: String,
    name: String?,
    country_code: String?,
    country_flag: String?,
    country_name: String?,
    input_type: String?,
    timestamp: String?,
  ) -> T): Query<T> = Query(-1_677_841_062, arrayOf("LocationData"), driver, "SelravikDatabase.sq",
      "selectAllLocations", """
  |SELECT LocationData.*
  |FROM LocationData
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectAllLocations(): Query<LocationData> = selectAllLocations(::LocationData)

  /**
   * The newest rows come first because timestamp holds datetime('now') text such as '2000-01-02
   * 03:04:05', which sorts in time order. SQLite treats NULL as smaller than any value, so null
   * timestamps come last here.
   */
  public fun <T : Any> selectAllLocationsOrderedByTimestamp(mapper: (
    code: String,
    name: String?,
    country_code: String?,
    country_flag: String?,
    country_name: String?,
    input_type: String?,
    timestamp: String?,
  ) -> T): Query<T> = Query(1_124_749_004, arrayOf("LocationData"), driver, "SelravikDatabase.sq",
      "selectAllLocationsOrderedByTimestamp", """
  |SELECT *
  |FROM LocationData
  |ORDER BY timestamp DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectAllLocationsOrderedByTimestamp(): Query<LocationData> =
      selectAllLocationsOrderedByTimestamp(::LocationData)

  /**
   * Writing "= NULL" never matches in SQL, so a null input_type switches the clause to "IS". A
   * call with ("X", null) then finds rows whose input_type is NULL.
   */
  public fun <T : Any> selectLocationByCodeAndTag(
    code: String,
    input_type: String?,
    mapper: (
      code: String,
      name: String?,
      country_code: String?,
      country_flag: String?,
      country_name: String?,
      input_type: String?,
      timestamp: String?,
    ) -> T,
  ): Query<T> = SelectLocationByCodeAndTagQuery(code, input_type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)
    )
  }

  public fun selectLocationByCodeAndTag(code: String, input_type: String?): Query<LocationData> =
      selectLocationByCodeAndTag(code, input_type, ::LocationData)

  public fun insertLocation(
    code: String,
    name: String?,
    country_code: String?,
    country_flag: String?,
    country_name: String?,
    input_type: String?,
  ) {
    // SQLite fills timestamp from its own UTC clock, so only the first six columns are bound.
    driver.execute(1_882_907_023, """
        |INSERT INTO LocationData(code, name, country_code, country_flag, country_name, input_type, timestamp)
        |VALUES (?,?,?,?, ?, ?, datetime('now'))
        """.trimMargin(), 6) {
          bindString(0, code)
          bindString(1, name)
          bindString(2, country_code)
          bindString(3, country_flag)
          bindString(4, country_name)
          bindString(5, input_type)
        }
    // This runs after the write so that listening queries read the new row.
    notifyQueries(1_882_907_023) { emit ->
      emit("LocationData")
    }
  }

  public fun updateLocation(
    name: String?,
    country_code: String?,
    country_flag: String?,
    country_name: String?,
    code: String,
    input_type: String?,
  ) {
    // The identifier is null because the SQL text differs between the null and non-null tag, so
    // one cached statement could not serve both.
    driver.execute(null, """
        |UPDATE LocationData
        |SET name = ?, country_code = ?, country_flag = ?, country_name = ?, timestamp = datetime('now')
        |WHERE code = ? AND input_type ${ if (input_type == null) "IS" else "=" } ?
        """.trimMargin(), 6) {
          bindString(0, name)
          bindString(1, country_code)
          bindString(2, country_flag)
          bindString(3, country_name)
          bindString(4, code)
          bindString(5, input_type)
        }
    // The notify key is fixed even though the statement itself was run without an identifier.
    notifyQueries(1_429_948_319) { emit ->
      emit("LocationData")
    }
  }

  public fun removeAllLocations() {
    // There is no WHERE clause and nothing to bind, so every row is removed.
    driver.execute(89_711_842, """DELETE FROM LocationData""", 0)
    notifyQueries(89_711_842) { emit ->
      emit("LocationData")
    }
  }

  /**
   * Listeners are attached per table, so a write that notifies LocationData re-runs this query
   * whatever code or tag it holds.
   */
  private inner class SelectLocationByCodeAndTagQuery<out T : Any>(
    public val code: String,
    public val input_type: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("LocationData", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("LocationData", listener = listener)
    }

    /**
     * The SQL is built on each run from input_type, which follows the same IS or "=" rule as
     * updateLocation.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT *
    |FROM LocationData
    |WHERE code = ? AND input_type ${ if (input_type == null) "IS" else "=" } ?
    """.trimMargin(), mapper, 2) {
      bindString(0, code)
      // A null input_type is bound as NULL, which "IS" compares as equal to a stored NULL.
      bindString(1, input_type)
    }

    override fun toString(): String = "SelravikDatabase.sq:selectLocationByCodeAndTag"
  }
}
