package com.selravik.app.data.models

import kotlinx.serialization.Serializable

/**
 * A hotel's position; absent keys decode as null.
 */
@Serializable
data class HotelLocation(
    val lat: Double? = null,
    val lon: Double? = null
)
