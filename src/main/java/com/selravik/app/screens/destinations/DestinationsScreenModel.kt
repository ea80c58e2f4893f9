package com.selravik.app.screens.destinations

const val KEY_MAX_STOPS = "max_stops"
/**
 * Zero max stops; also the initial maxStops of DestinationsState.
 */
const val DEFAULT_MAX_STOPS = 0
