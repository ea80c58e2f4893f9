package com.selravik.app.data.models

import kotlinx.serialization.Serializable

/**
 * The booking url that /prices/link gives for an agency's option.
 */
@Serializable
data class Link(
    val url: String
)
