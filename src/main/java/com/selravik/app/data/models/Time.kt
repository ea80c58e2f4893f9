/*
 * Holds one priced flight option decoded from JSON, with its airports, dates, times, airlines and
 * flight legs, and implements Voyager's JavaSerializable marker.
 */
package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map through SerialName; price, departureTime and arrivalDate have no
 * default, so decoding fails when any is absent, while isCheapest and isCheap start false and stay
 * mutable after decoding.
 */
@Serializable
data class Time(
    @SerialName("arrival_time")
    val arrivalTime: String? = null,
    @SerialName("airport_to")
    val airportTo: String? = null,
    @SerialName("airport_from_name")
    val airportFromName: String? = null,
    @SerialName("departure_date")
    val departureDate: String? = null,
    val source: String? = null,
    val duration: Int? = null,
    val price: Double,
    val airlines: List<Airline>? = null,
    @SerialName("airport_from")
    val airportFrom: String? = null,
    val currency: String? = null,
    val stops: Int? = null,
    @SerialName("airport_to_name")
    val airportToName: String? = null,
    val flights: List<Flight>? = null,
    @SerialName("departure_time")
    val departureTime: String,
    @SerialName("arrival_date")
    val arrivalDate: String,
    var isCheapest: Boolean = false,
    var isCheap: Boolean = false,
) : JavaSerializable
