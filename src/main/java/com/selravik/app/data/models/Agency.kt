/*
 * Holds one agency's offer within a search result, decoded with kotlinx.serialization; snake_case
 * JSON keys map to camelCase properties through SerialName.
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only agencyName and searchId have no default, so decoding fails when either key is missing,
 * while any other missing key becomes null.
 */
@Serializable
data class Agency(
    @SerialName("arrival_time") val arrivalTime: String? = null,
    @SerialName("agency_name") val agencyName: String,
    @SerialName("departure_date") val departureDate: String? = null,
    val source: String? = null,
    val url: String? = null,
    @SerialName("search_id") val searchId: String,
    val price: Double? = null,
    val currency: String? = null,
    @SerialName("option_id") val optionId: String? = null,
    val stops: Int? = null,
    @SerialName("departure_time") val departureTime: String? = null,
    @SerialName("arrival_date") val arrivalDate: String? = null,
    @SerialName("agency_type") val agencyType: String? = null,
)
