/*
 * Runs a hotel search for the destination city and arrival date held in the search data, and
 * exposes its progress as a state flow plus a stream of one-off URLs to open in a browser. On
 * creation or retry it asks for a search id for a one-night stay, then polls for results with that
 * id until hotels arrive or a minute passes. Exceptions and the timeout both end in a state with
 * loading off and an error message.
 */
package com.selravik.app.screens.hotels

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.models.Hotel
import com.selravik.app.data.models.SearchData
import com.selravik.app.extensions.humanReadableMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

class HotelsScreenModel(private val service: SelravikService, private val data: SearchData) : ScreenModel {
    private val _hotelsState = MutableStateFlow(HotelsState())
    /**
     * With no replay buffer, a URL emitted while nothing is collecting is dropped.
     */
    private val _urlToOpenInBrowser = MutableSharedFlow<String>()

    val hotelsState: StateFlow<HotelsState> = _hotelsState

    val urlToOpenInBrowser: SharedFlow<String> = _urlToOpenInBrowser

    init {
        startHotelsSearch()
    }

    fun onRetry() {
        startHotelsSearch()
    }

    private fun startHotelsSearch() {
        screenModelScope.launch {
            try {
                // If either value is missing, the search stops silently and the state is left as
                // it was.
                val flight = data.dayFlight ?: return@launch
                val time = data.time ?: return@launch

                _hotelsState.emit(HotelsState(loading = true))
                // Check-out is set to the day after arrival, so the search covers a one-night
                // stay.
                val searchId = service.fetchHotelsSearchId(
                    iataCode = flight.cityTo,
                    checkInDate = time.arrivalDate,
                    checkOutDate = getNextDayDate(time.arrivalDate)
                )

                // getHotels launches its own coroutine, so this one ends right after handing over
                // the id.
                getHotels(searchId.searchId)
            } catch (e: Exception) {
                _hotelsState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    /**
     * The date must be in ISO form. A parse failure throws and is caught by the caller's catch
     * block.
     */
    private fun getNextDayDate(date: String): String {
        return LocalDate.parse(date).plus(DatePeriod(days = 1)).toString()
    }
    private fun getHotels(searchId: String) {
        screenModelScope.launch {
            try {
                // With a 60 s timeout and a 10 s interval, there are about six retries after the
                // first request, plus request time.
                val timeout: Long = 60_000
                val intervalBetweenRequests: Long = 10_000
                val start = Clock.System.now().toEpochMilliseconds()

                _hotelsState.emit(HotelsState(loading = true))
                var hotels: List<Hotel> = service.fetchHotels(searchId)

                // Poll until results arrive or the timeout elapses
                while (true) {
                    if (hotels.isEmpty()) {
                        // The elapsed time is checked only after an empty response and before
                        // sleeping, so it includes the time spent on requests.
                        if (Clock.System.now().toEpochMilliseconds() - start >= timeout) {
                            _hotelsState.update { it.copy(loading = false, error = "Hotels not found") }
                            return@launch
                        }

                        delay(intervalBetweenRequests)

                        // A fresh loading state also clears any earlier error.
                        _hotelsState.emit(HotelsState(loading = true))
                        hotels = service.fetchHotels(searchId)
                    } else {
                        _hotelsState.emit(HotelsState(hotels = hotels))
                        return@launch
                    }
                }
            } catch (e: Exception) {
                _hotelsState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    fun onHotelClick(hotel: Hotel) {
        screenModelScope.launch {
            // The booking URL is preferred. If both URLs are null, nothing is emitted.
            if (hotel.fullBookingURL != null) {
                _urlToOpenInBrowser.emit(hotel.fullBookingURL)
            } else if (hotel.fullUrl != null) {
                _urlToOpenInBrowser.emit(hotel.fullUrl)
            }
        }
    }
}
