/*
 * Holds one flight decoded from JSON by kotlinx.serialization, with each property read from the
 * snake_case key given in its @SerialName. Every property is nullable and defaults to null, so a
 * missing key decodes to null and does not fail. Implementing Voyager's JavaSerializable also lets
 * a Flight be Java-serialized.
 */
package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates and times stay as raw strings in separate fields, so any parsing or joining of a date with
 * its time happens wherever a Flight is used.
 */
@Serializable
data class Flight(

    @SerialName("city_to_name")
    val cityToName: String? = null,

    @SerialName("arrival_time")
    val arrivalTime: String? = null,

    @SerialName("airport_to")
    val airportTo: String? = null,

    @SerialName("airport_from_name")
    val airportFromName: String? = null,

    @SerialName("departure_date")
    val departureDate: String? = null,

    @SerialName("city_from_name")
    val cityFromName: String? = null,

    @SerialName("city_from")
    val cityFrom: String? = null,

    @SerialName("airport_from")
    val airportFrom: String? = null,

    @SerialName("airline")
    val airline: Airline? = null,

    @SerialName("airport_to_name")
    val airportToName: String? = null,

    @SerialName("departure_time")
    val departureTime: String? = null,

    @SerialName("arrival_date")
    val arrivalDate: String? = null,

    @SerialName("city_to")
    val cityTo: String? = null
) : JavaSerializable
