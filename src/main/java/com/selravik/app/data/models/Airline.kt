/*
 * Models an airline's code and logo URL, read from JSON where the logo arrives under the key
 * logo_url.
 */
package com.selravik.app.data.models

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so JSON missing either key still decodes.
 */
@Serializable
data class Airline(
    val code: String? = null,
    @SerialName("logo_url")
    val logoUrl: String? = null,
) : JavaSerializable
