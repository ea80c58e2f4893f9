/*
 * Holds one day's departure date string with optional inbound and outbound DayFlight entries.
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent inbound or outbound keys decode to their null defaults.
 */
@Serializable
data class Day(
    @SerialName("departure_date") val departureDate: String,
    val inbound: DayFlight? = null,
    val outbound: DayFlight? = null
)
