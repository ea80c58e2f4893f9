/*
 * One row of the LocationData table, with each property named and typed as its column.
 */
package com.selravik.app.data.db

data class LocationData(
    val code: String,
    val name: String?,
    val country_code: String?,
    val country_flag: String?,
    val country_name: String?,
    val input_type: String?,
    val timestamp: String?  // Mapped from SQLite datetime('now')
)
