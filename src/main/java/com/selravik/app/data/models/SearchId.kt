/*
 * Wraps a search identifier, serialized under the field name search_id.
 */
package com.selravik.app.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchId(
    @SerialName("search_id")
    val searchId: String
)
