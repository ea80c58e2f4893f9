package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Individual flight data for day cards
 */
@Serializable
data class DayFlight(
    @SerialName("city_from")
    val cityFrom: String,  // IATA code, e.g., "IST"

    @SerialName("city_from_name")
    var cityFromName: String? = null,  // Full name, e.g., "İstanbul"

    @SerialName("city_to")
    val cityTo: String,    // IATA code, e.g., "RIX"

    @SerialName("city_to_name")
    var cityToName: String? = null,    // Full name, e.g., "Riga"

    val price: Double,

    @SerialName("departure_date")
    val departureDate: String,  // ISO format YYYY-MM-DD

    val currency: String? = null,  // ISO 4217 currency code, e.g., "USD", "EUR"

    val stops: Int? = null,

    val source: String? = null,  // API source

    @SerialName("departure_time")
    val departureTime: String? = null,  // Departure time, e.g., "14:30", "08:15"

    var isCheapest: Boolean = false,

    var isCheap: Boolean = false
) : JavaSerializable
