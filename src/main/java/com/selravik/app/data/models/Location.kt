/*
 * Holds a serializable location record whose country fields map to snake_case JSON keys, plus
 * constants for a catch-all location code and the origin and destination input types.
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only code has no default, so decoding fails if it is absent, while every other field falls back
 * to null.
 */
@Serializable
data class Location(
    @SerialName("country_code")
    val countryCode: String? = null,
    val code: String,
    val name: String? = null,
    @SerialName("country_name")
    val countryName: String? = null,
    @SerialName("country_flag")
    val countryFlag: String? = null,
    var inputType: String? = null,
)

const val LOCATION_EVERYWHERE_CODE = "ZZZ"

const val LOCATION_INPUT_TYPE_ORIGIN = "origin"

const val LOCATION_INPUT_TYPE_DESTINATION = "destination"
