/*
 * Describes one priced trip between two cities, decoded from JSON with snake_case keys mapped by
 * SerialName, and marked Java-serializable through Voyager.
 */
package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cityFrom and cityTo lack defaults, so decoding fails when either key is missing; absent
 * optional keys become null.
 */
@Serializable
data class Destination(
        @SerialName("city_to_name") val cityToName: String? = null,
        @SerialName("city_from") val cityFrom: String,
        val price: Double? = null,
        val currency: String? = null,
        @SerialName("city_from_name") val cityFromName: String? = null,
        @SerialName("country_from") val countryFrom: String? = null,
        val stops: Int? = null,
        val source: String? = null,
        @SerialName("country_to") val countryTo: String? = null,
        @SerialName("city_to") val cityTo: String,
) : JavaSerializable
