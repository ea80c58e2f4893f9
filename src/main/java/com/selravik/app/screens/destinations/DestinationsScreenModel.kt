/*
 * Drives the destinations screen. It picks an origin (the first stored origin, or one fetched from
 * the service), loads destination countries for it, and answers the two location inputs with
 * suggestion lists. Screen state lives in one StateFlow updated through copy(), while selected
 * locations, suggestion lists, toasts and navigation requests go out on separate SharedFlows. The
 * origin flow's replay cache serves as the current origin for destination filtering, calendar
 * search data and refetches, so an origin must be emitted before those steps can use it. Network
 * and storage calls run in screenModelScope coroutines, and failures become an error string in the
 * state.
 */
package com.selravik.app.screens.destinations

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.db.LocationsDataSource
import com.selravik.app.data.models.Destination
import com.selravik.app.data.models.LOCATION_EVERYWHERE_CODE
import com.selravik.app.data.models.LOCATION_INPUT_TYPE_DESTINATION
import com.selravik.app.data.models.LOCATION_INPUT_TYPE_ORIGIN
import com.selravik.app.data.models.Location
import com.selravik.app.data.models.SearchData
import com.selravik.app.extensions.humanReadableMessage
import com.selravik.app.extensions.log
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Settings key under which the direct-only choice is stored, so it persists across launches.
 */
const val KEY_MAX_STOPS = "max_stops"
const val DEFAULT_MAX_STOPS = 0

class DestinationsScreenModel(
    private val service: SelravikService,
    private val dataSource: LocationsDataSource,
    private val settings: Settings
) : ScreenModel {
    /**
     * Starts with the stored maxStops, or DEFAULT_MAX_STOPS (0, direct only) when nothing is
     * stored yet.
     */
    private val _destinationsState =
        MutableStateFlow(DestinationsState(maxStops = settings.getIntOrNull(KEY_MAX_STOPS) ?: DEFAULT_MAX_STOPS))
    /**
     * A replay of 1 lets a collector that subscribes late still get the current selection, and the
     * replayCache serves as the current origin.
     */
    private val _originInputLocation = MutableSharedFlow<Location>(replay = 1)
    val originInputLocation: SharedFlow<Location> = _originInputLocation
    /**
     * No replay: a suggestion list emitted while no input is collecting is dropped.
     */
    private val _originInputLocations = MutableSharedFlow<List<Location>>()
    val originInputLocations: SharedFlow<List<Location>> = _originInputLocations
    private val _destinationInputLocation = MutableSharedFlow<Location>(replay = 1)
    val destinationInputLocation: SharedFlow<Location> = _destinationInputLocation
    private val _destinationInputLocations = MutableSharedFlow<List<Location>>()
    val destinationInputLocations: SharedFlow<List<Location>> = _destinationInputLocations
    private val _toast = MutableSharedFlow<String>()
    val toast: SharedFlow<String> = _toast
    private val _navigateToNextScreen = MutableSharedFlow<SearchData>()
    val navigateToNextScreen: SharedFlow<SearchData> = _navigateToNextScreen

    /**
     * A pseudo-destination meaning any destination; selecting it shows the country list instead of
     * a calendar.
     */
    val locationEverywhere = Location(
        code = LOCATION_EVERYWHERE_CODE,
        name = "Everywhere",
        countryFlag = "\uD83C\uDF0D"
    )
    val destinationsState: StateFlow<DestinationsState> get() = _destinationsState
    /**
     * Holds the latest suggestion lookup so that the next keystroke can cancel it.
     */
    private var getLocationsJob: Job? = null

    /**
     * Picks an origin as soon as the model is created, which in turn loads destinations.
     */
    init {
        getLocation()
    }

    fun onRetry() {
        getLocation()
    }

    /**
     * Prefers the first stored origin and calls the service only when none is stored; any failure
     * ends loading and shows the error with its retry button.
     */
    private fun getLocation() {
        screenModelScope.launch {
            try {
                _destinationsState.update { it.copy(loadingOriginLocation = true) }
                val locations = dataSource.getAllLocationsByInputType(LOCATION_INPUT_TYPE_ORIGIN)
                if (locations.isNotEmpty()) {
                    setOriginInputLocation(locations.first())
                    return@launch
                }
                val response = service.fetchLocation()
                // Stored as an origin, so that the next start finds it among the stored origins.
                setOriginInputLocation(response.copy(inputType = LOCATION_INPUT_TYPE_ORIGIN))
            } catch (e: Exception) {
                _destinationsState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    /**
     * Order matters: the origin is emitted and stored before destinations are fetched, and the
     * destination input is then reset to Everywhere so the screen shows the country list for the
     * new origin. getDestinations launches its own coroutine, so the loading flag is cleared
     * without waiting for the fetch.
     */
    private fun setOriginInputLocation(location: Location) {
        screenModelScope.launch {
            _originInputLocation.emit(location)
            dataSource.insertOrUpdateLocation(location)
            getDestinations(location.code)
            _destinationsState.update { it.copy(loadingOriginLocation = false) }
            setDestinationInputLocation(locationEverywhere)
        }
    }

    /**
     * For a real destination, the location is stored and calendar search data is built from it and
     * the current origin; if no origin has been emitted yet, calendarSearchData keeps its old
     * value.
     */
    private fun setDestinationInputLocation(destinationLocation: Location) {
        screenModelScope.launch {
            _destinationsState.update { it.copy(destinationLocation = destinationLocation) }
            _destinationInputLocation.emit(destinationLocation)
            if (destinationLocation.code != locationEverywhere.code) {
                dataSource.insertOrUpdateLocation(destinationLocation)
                originInputLocation.replayCache.lastOrNull()?.let { originLocation ->
                    _destinationsState.update {
                        val destination = Destination(
                            cityToName = destinationLocation.name,
                            cityFrom = originLocation.code,
                            cityFromName = originLocation.name,
                            countryFrom = originLocation.countryCode,
                            countryTo = destinationLocation.countryCode,
                            cityTo = destinationLocation.code
                        )
                        it.copy(
                            calendarSearchData = SearchData(
                                destination = destination,
                                maxStops = destinationsState.value.maxStops
                            )
                        )
                    }
                }
            }
        }
    }

    fun onLocationInputValueChange(value: String, inputType: String) {
        getLocations(value, inputType)
    }

    /**
     * Cancelling the previous job means only the latest query's results reach the dropdown.
     */
    private fun getLocations(query: String, inputType: String) {
        getLocationsJob?.cancel()
        getLocationsJob = screenModelScope.launch {
            // A superseded job that is cancelled lands in the CancellationException branch and so
            // shows no error.
            try {
                if (inputType == LOCATION_INPUT_TYPE_ORIGIN) {
                    _destinationsState.update { it.copy(loadingOriginLocation = true) }
                } else {
                    _destinationsState.update { it.copy(loadingDestinationLocation = true) }
                }

                // An empty query lists stored locations of this input type; any other text asks
                // the service.
                val locations = if (query.isEmpty()) {
                    dataSource.getAllLocationsByInputType(inputType)
                } else {
                    service.fetchLocations(query)
                }
                // Tagging each result with the input type lets onInputLocationClick route a pick
                // to origin or destination.
                locations.forEach {
                    it.inputType = inputType
                }

                if (inputType != LOCATION_INPUT_TYPE_ORIGIN) {
                    _destinationsState.update { it.copy(loadingDestinationLocation = false) }
                    // The current origin is left out of destination suggestions: stored [A, B]
                    // with origin A and an empty query give [Everywhere, B], while a typed query
                    // puts Everywhere last instead.
                    val filteredLocations =
                        locations.filter { it.code != originInputLocation.replayCache.lastOrNull()?.code }
                    if (query.isEmpty()) {
                        _destinationInputLocations.emit(listOf(locationEverywhere) + filteredLocations)
                    } else {
                        _destinationInputLocations.emit(filteredLocations + listOf(locationEverywhere))
                    }
                } else {
                    _originInputLocations.emit(locations)
                    _destinationsState.update { it.copy(loadingOriginLocation = false) }
                }
            } catch (e: CancellationException) {
                // superseded by a newer query
            } catch (e: Exception) {
                (query + ": " + e.stackTraceToString()).log()
                _destinationsState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    /**
     * Clearing re-runs the empty query, so the dropdown offers the stored origins again.
     */
    fun onClearOrigin() {
        getLocations("", LOCATION_INPUT_TYPE_ORIGIN)
    }

    fun onClearDestination() {
        getLocations("", LOCATION_INPUT_TYPE_DESTINATION)
    }

    fun onInputLocationClick(location: Location) {
        if (location.inputType == LOCATION_INPUT_TYPE_ORIGIN) {
            setOriginInputLocation(location)
        } else {
            setDestinationInputLocation(location)
        }
    }

    /**
     * Expanded rows are cleared first, because expansion is keyed by list index and old indexes
     * would point at rows of the new list. maxStops is read at fetch time, so callers must update
     * it first; an empty result is shown as an error.
     */
    private fun getDestinations(iataCode: String) {
        screenModelScope.launch {
            _destinationsState.update {
                it.copy(
                    loading = true,
                    expandedCountries = emptyMap(),
                    error = null
                )
            }
            try {
                val destinations = service.fetchDestinations(iataCode, destinationsState.value.maxStops)
                if (destinations.isNotEmpty()) {
                    _destinationsState.update { it.copy(loading = false, countries = destinations) }
                } else {
                    _destinationsState.update { it.copy(loading = false, error = "Destinations not found") }
                }
            } catch (e: Exception) {
                _destinationsState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    /**
     * The screen collects this flow and pushes the calendar screen for the emitted search data.
     */
    fun onDestinationClick(destination: Destination) {
        screenModelScope.launch {
            _navigateToNextScreen.emit(
                SearchData(destination = destination, maxStops = destinationsState.value.maxStops)
            )
        }
    }

    /**
     * Toggles between 0 and 1 stops, persists the value, then refetches for the current origin.
     * The toast appears only when switching to all flights, where the direct-flight indicator
     * starts to tell rows apart.
     */
    fun onDirectnessChange() {
        val newMaxStops = if (destinationsState.value.maxStops == 0) 1 else 0
        if (newMaxStops == 1) {
            screenModelScope.launch { _toast.emit("\u25CF sign indicates a direct flight") }
        }
        settings.putInt(KEY_MAX_STOPS, newMaxStops)
        // Must come before getDestinations, which reads maxStops from the state.
        _destinationsState.update { it.copy(maxStops = newMaxStops) }
        originInputLocation.replayCache.lastOrNull()?.let { originLocation ->
            getDestinations(originLocation.code)
        }
    }

    /**
     * Flips one country's flag, treating a missing entry as collapsed: {} becomes {2=true} after
     * clicking index 2, then {2=false} after clicking it again.
     */
    fun onCountryClick(index: Int) {
        screenModelScope.launch {
            val updatedExpandedCountries = destinationsState.value.expandedCountries.toMutableMap().apply {
                put(index, !(this[index] ?: false))
            }
            _destinationsState.emit(
                destinationsState.value.copy(expandedCountries = updatedExpandedCountries)
            )
        }
    }
}
