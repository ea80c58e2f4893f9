/*
 * Holds one hotel record as a serializable data class in which only the name is required.
 */
package com.selravik.app.data.models

import kotlinx.serialization.Serializable

/**
 * On decoding, any absent key with a default becomes null, while a missing name makes
 * kotlinx.serialization throw.
 */
@Serializable
data class Hotel(
    val address: String? = null,
    val distance: Double? = null,
    val fullBookingURL: String? = null,
    val price: Double? = null,
    val fullUrl: String? = null,
    val name: String,
    val currency: String? = null,
    val location: HotelLocation? = null
)
