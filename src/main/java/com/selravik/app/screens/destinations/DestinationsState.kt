/*
 * An immutable snapshot of the destinations screen, replaced through copy() on each change by
 * DestinationsScreenModel and read by the screen composables.
 */
package com.selravik.app.screens.destinations

import com.selravik.app.data.models.Country
import com.selravik.app.data.models.Location
import com.selravik.app.data.models.SearchData

/**
 * expandedCountries maps a list index to its expanded flag, and a missing index counts as
 * collapsed.
 */
data class DestinationsState(
    val loading: Boolean = false,
    val loadingOriginLocation: Boolean = false,
    val originLocation: Location? = null,
    val maxStops: Int = DEFAULT_MAX_STOPS,
    val countries: List<Country> = emptyList(),
    val expandedCountries: Map<Int, Boolean> = emptyMap(),
    val loadingDestinationLocation: Boolean = false,
    val destinationLocation: Location? = null,
    val calendarSearchData: SearchData? = null,
    val error: String? = null
)
