/*
 * Loads travel agency offers for one flight search and exposes them as UI state, along with a
 * one-shot stream of URLs to open. Construction triggers a first fetch using the flight and time
 * held in searchData. On success, that batch is published and a second coroutine keeps polling the
 * same searchId for more agencies, merging each batch into a list sorted by price. Both coroutines
 * write through _agenciesState, so the polled results build on what the first fetch stored. Clicks
 * either forward the agency's own URL or ask the service for one first.
 */
package com.selravik.app.screens.agencies

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.models.Agency
import com.selravik.app.data.models.SearchData
import com.selravik.app.extensions.humanReadableMessage
import com.selravik.app.extensions.log
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

class AgenciesScreenModel(
    private val service: SelravikService,
    private val searchData: SearchData
) : ScreenModel {

    private val _agenciesState = MutableStateFlow(AgenciesState())
    val agenciesState: StateFlow<AgenciesState> = _agenciesState

    /**
     * This flow has no replay, so a URL emitted while nothing is collecting is dropped rather than
     * delivered later.
     */
    private val _urlToOpenInBrowser = MutableSharedFlow<String>()
    val urlToOpenInBrowser: SharedFlow<String> = _urlToOpenInBrowser

    init {
        getAgencies()
    }

    fun onRetry() {
        getAgencies()
    }

    private fun getAgencies() {
        screenModelScope.launch {
            // Without both the flight and the chosen time, nothing is fetched and the state stays
            // as it was.
            val dayFlight = searchData.dayFlight ?: return@launch
            val timeData = searchData.time ?: return@launch
            // Replacing the whole state clears any previous error and list when the user retries.
            _agenciesState.emit(AgenciesState(loading = true))
            try {
                val agenciesResponse = service.fetchAgencies(
                    dayFlight.cityFrom,
                    dayFlight.cityTo,
                    dayFlight.departureDate,
                    timeData.departureTime,
                    searchData.maxStops
                )
                // Building a fresh state here also sets loading back to false through its default.
                _agenciesState.emit(AgenciesState(agencies = agenciesResponse.agencies))
                getRemainingAgencies(agenciesResponse.searchId)
            } catch (e: Exception) {
                _agenciesState.update {
                    it.copy(loading = false, error = e.humanReadableMessage)
                }
            }
        }
    }

    private fun getRemainingAgencies(searchId: String) {
        screenModelScope.launch {
            _agenciesState.update { it.copy(loadingRemainingAgencies = true) }
            try {
                val startTime = Clock.System.now().toEpochMilliseconds()
                val stopTime = 60000L
                val delayBetweenTries = 10000L
                val timeData = searchData.time ?: return@launch
                var remainingResponse =
                    service.fetchRemainingAgencies(searchId, timeData.departureTime)
                // Poll for further agencies until stopTime has elapsed since the start
                do {
                    remainingResponse.agencies.forEach {
                        log(it.agencyName + " " + it.price)
                    }
                    // Each batch is appended to the current list and the whole list is re-sorted,
                    // so the order stays by ascending price.
                    val sortedList =
                        (_agenciesState.value.agencies + remainingResponse.agencies).sortedBy { it.price }
                    _agenciesState.update {
                        it.copy(agencies = sortedList)
                    }
                    // The first request is immediate, then one follows every 10 seconds while
                    // under a minute has passed, giving about seven requests if request time is
                    // ignored.
                    if ((Clock.System.now().toEpochMilliseconds() - startTime) < stopTime) {
                        delay(delayBetweenTries)
                        remainingResponse =
                            service.fetchRemainingAgencies(searchId, timeData.departureTime)
                    } else {
                        break
                    }
                } while (true)
                _agenciesState.update { it.copy(loadingRemainingAgencies = false) }
            } catch (e: Exception) {
                // A polling failure only clears the remaining-loading flag; agencies already shown
                // stay and no error is set.
                _agenciesState.update { it.copy(loadingRemainingAgencies = false) }
            }
        }
    }

    fun onAgencyClick(agency: Agency) {
        screenModelScope.launch {
            val link = agency.url
            if (!link.isNullOrEmpty()) {
                _urlToOpenInBrowser.emit(link)
                return@launch
            }
            // If the agency has neither a URL nor an option id, the click does nothing.
            val optionId = agency.optionId ?: return@launch
            try {
                val linkObject = service.fetchLink(agency.searchId, optionId)
                _urlToOpenInBrowser.emit(linkObject.url)
            } catch (e: Exception) {
                // Only the error is set here; the list and both loading flags keep their values.
                _agenciesState.update { it.copy(error = e.humanReadableMessage) }
            }
        }
    }

    override fun onDispose() {
        super.onDispose()
    }
}
