/*
 * Loads the timetable for the search's day flight when the model is created and again on retry,
 * and publishes loading, result or error through a state flow. A tapped time becomes a one-off
 * navigation event that carries the search data copied with that time.
 */
package com.selravik.app.screens.timetable

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.models.SearchData
import com.selravik.app.data.models.Time
import com.selravik.app.extensions.humanReadableMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimetableScreenModel(
    private val selravikService: SelravikService,
    private val searchData: SearchData,
) : ScreenModel {

    private val _timetableState = MutableStateFlow(TimetableState())
    val timetableState: StateFlow<TimetableState> = _timetableState

    private val _navigateToNextScreen = MutableSharedFlow<SearchData>()
    val navigateToNextScreen: SharedFlow<SearchData> = _navigateToNextScreen

    init {
        getTimetable()
    }

    fun onRetry() {
        getTimetable()
    }

    private fun getTimetable() {
        screenModelScope.launch {
            // Without a day flight nothing is fetched, and the state keeps its previous value.
            val dayFlight = searchData.dayFlight ?: return@launch
            // A fresh state clears any earlier error and list before the request.
            _timetableState.emit(TimetableState(loading = true))
            try {
                val timetable = selravikService.fetchTimetable(
                    cityFrom = dayFlight.cityFrom,
                    cityTo = dayFlight.cityTo,
                    departureDate = dayFlight.departureDate,
                    maxStops = searchData.maxStops,
                )

                // Prices below 120% of the cheapest one are marked as cheap
                val minPrice = timetable.minOf { it.price }
                // For example, with a cheapest price of 100 the limit is 120, so 119 counts as
                // cheap and 120 does not. An empty timetable makes minOf throw, and the catch
                // below reports that as an error.
                val cheapPrice = minPrice * 1.2
                timetable.forEach {
                    // Ties on the lowest price mark several items as cheapest.
                    it.isCheapest = it.price == minPrice
                    it.isCheap = it.price < cheapPrice
                }

                _timetableState.emit(TimetableState(timetable = timetable))
            } catch (exception: Exception) {
                // Only loading and error change here, so the list stays as it was after the
                // loading state, which is empty.
                _timetableState.update { it.copy(loading = false, error = exception.humanReadableMessage) }
            }
        }
    }

    fun onTimeClick(time: Time) {
        screenModelScope.launch {
            // The emit runs in a coroutine because emit on a shared flow can suspend until
            // collectors receive the value.
            _navigateToNextScreen.emit(searchData.copy(time = time))
        }
    }

}
