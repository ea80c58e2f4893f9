/*
 * Models a country decoded from JSON, with its flag, name, currency, lowest price and
 * destinations.
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * minPrice (JSON key min_price) and destinations have no defaults, so decoding fails when either
 * key is absent.
 */
@Serializable
data class Country(
    val code: String? = null,
    val flag: String? = null,
    val name: String? = null,
    @SerialName("min_price")
    val minPrice: Double,
    val destinations: List<Destination>,
    val currency: String? = null,
)
