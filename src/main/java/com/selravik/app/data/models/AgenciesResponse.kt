/*
 * Holds one decoded search reply, whose agency list arrives under the JSON key "prices".
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs both keys, since neither property has a default.
 */
@Serializable
data class AgenciesResponse(
    @SerialName("prices")
    val agencies: List<Agency>,
    @SerialName("search_id")
    val searchId: String
)
