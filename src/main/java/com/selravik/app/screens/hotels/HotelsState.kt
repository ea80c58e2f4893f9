/*
 * Screen state: a loading flag, the found hotels and an optional error message.
 */
package com.selravik.app.screens.hotels

import com.selravik.app.data.models.Hotel

data class HotelsState(
    val loading: Boolean = false,
    val hotels: List<Hotel> = emptyList(),
    val error: String? = null
)
