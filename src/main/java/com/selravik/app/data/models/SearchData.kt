/*
 * Holds search criteria: a required destination, optional day flight and time, and a maxStops
 * limit that defaults to 0.
 */
package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.Serializable

@Serializable
data class SearchData(
    val destination: Destination,
    var dayFlight: DayFlight? = null,
    var time: Time? = null,
    var maxStops: Int = 0
): JavaSerializable
