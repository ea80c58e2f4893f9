/*
 * Reads and saves Location records through the generated queries. Each row becomes a Location
 * through a mapper that drops the timestamp. Saving first looks up the code and input type pair,
 * then inserts or updates inside one transaction.
 */
package com.selravik.app.data.db

import com.selravik.app.data.models.Location

class LocationsDataSource(private val database: SelravikDatabase) {

    /**
     * Fetches every row and then filters in memory. The filter keeps the order the query returned,
     * and rows whose input type is null never match.
     */
    fun getAllLocationsByInputType(inputType: String): List<Location> {
        return database.selravikDatabaseQueries
            .selectAllLocationsOrderedByTimestamp(mapper = ::mapToLocationRaw)
            .executeAsList()
            .filter { item -> item.inputType == inputType }
    }

    fun insertOrUpdateLocation(location: Location) {
        // The lookup and the chosen write run in one transaction, so they commit or roll back
        // together.
        database.selravikDatabaseQueries.transaction {
            val existing = database.selravikDatabaseQueries
                .selectLocationByCodeAndTag(location.code, location.inputType)
                .executeAsOneOrNull()
            if (existing == null) {
                // No timestamp is passed, so the column default datetime('now') stamps each new
                // row.
                database.selravikDatabaseQueries.insertLocation(
                    location.code,
                    location.name,
                    location.countryCode,
                    location.countryFlag,
                    location.countryName,
                    location.inputType
                )
            } else {
                // The code and input type pair goes last, after the four fields being changed.
                database.selravikDatabaseQueries.updateLocation(
                    location.name,
                    location.countryCode,
                    location.countryFlag,
                    location.countryName,
                    location.code,
                    location.inputType
                )
            }
        }
    }

    /**
     * Parameter order follows the selected columns. The timestamp is accepted but not carried into
     * Location.
     */
    private fun mapToLocationRaw(
        code: String,
        name: String?,
        country_code: String?,
        country_flag: String?,
        country_name: String?,
        input_type: String?,
        timestamp: String?
    ) = Location(
        code = code,
        name = name,
        countryCode = country_code,
        countryName = country_name,
        countryFlag = country_flag,
        inputType = input_type
    )
}
