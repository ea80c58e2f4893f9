/*
 * Loads the calendar for one route from SelravikService, flags cheap prices in each direction and
 * publishes the result as CalendarState through calendarState. Toast texts and navigation targets
 * travel through shared flows that the screen collects. init must run before onRetry or
 * onDayFlightClick, since both read the lateinit searchData.
 */
package com.selravik.app.screens.calendar

import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.models.DayFlight
import com.selravik.app.data.models.SearchData
import com.selravik.app.extensions.humanReadableMessage
import com.selravik.app.screens.common.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CalendarViewModel(private val service: SelravikService) : BaseViewModel() {

    lateinit var searchData: SearchData

    private val _calendarState = MutableStateFlow(CalendarState())
    private val _toast = MutableSharedFlow<String>()
    val toast: SharedFlow<String> = _toast

    private val _navigateToNextScreen = MutableSharedFlow<SearchData>()
    val navigateToNextScreen: SharedFlow<SearchData> = _navigateToNextScreen

    val calendarState: StateFlow<CalendarState>
        get() = _calendarState

    /**
     * Fetches only on the first call or when the new data differs by !=. Passing the same data
     * again, as each recomposition of CalendarView does, changes nothing.
     */
    fun init(data: SearchData) {
        if (::searchData.isInitialized) {
            if (searchData != data) {
                searchData = data
                getCalendar()
            }
        } else {
            searchData = data
            getCalendar()
        }
    }

    fun onRetry() {
        getCalendar()
    }

    private fun getCalendar() {
        scope.launch {
            // This replaces the whole state, so any previous list or error is cleared while
            // loading.
            _calendarState.emit(CalendarState(loading = true))

            try {
                val list = service.fetchCalendar(
                    searchData.destination.cityFrom,
                    searchData.destination.cityTo,
                    searchData.maxStops,
                )

                // Finds the lowest price in each direction over the days that have a flight that
                // way. It is null when no day has one, which skips marking for that direction.
                val outboundLowestPrice = list.filter { it.outbound != null }.minOfOrNull { it.outbound!!.price }
                val inboundLowestPrice = list.filter { it.inbound != null }.minOfOrNull { it.inbound!!.price }

                // The threshold is 120% of the lowest price: a lowest price of 100 gives 120, so
                // 119 counts as cheap and 120 does not, because the test below is strict.
                val cheapThresholdOutbound = outboundLowestPrice?.times(1.20)
                val cheapThresholdInbound = inboundLowestPrice?.times(1.20)

                // Mark the cheapest flights and those within 20% of the lowest price
                list.forEach { day ->
                    day.outbound?.let { outbound ->
                        if (cheapThresholdOutbound != null) {
                            outbound.isCheapest = outbound.price == outboundLowestPrice
                            outbound.isCheap = outbound.price < cheapThresholdOutbound
                        }
                    }
                    day.inbound?.let { inbound ->
                        if (cheapThresholdInbound != null) {
                            inbound.isCheapest = inbound.price == inboundLowestPrice
                            inbound.isCheap = inbound.price < cheapThresholdInbound
                        }
                    }
                }

                // An empty result with maxStops other than 1 sets maxStops to 1 on the held
                // searchData, fetches again in a new coroutine and then shows a toast. When
                // maxStops is already 1, the empty list is published as is.
                if (searchData.maxStops != 1 && list.isEmpty()) {
                    searchData.maxStops = 1
                    getCalendar()
                    _toast.emit("No Direct Flights Found. Searching for indirect flights ...")
                    return@launch
                } else {
                    _calendarState.emit(CalendarState(calendar = list))

                }
            } catch (e: Exception) {
                // Keeps the state's calendar, which is empty after the loading emit, and turns
                // loading off so the screen's error branch shows the message.
                _calendarState.update { it.copy(loading = false, error = e.humanReadableMessage) }
            }
        }
    }

    fun onDayFlightClick(dayFlight: DayFlight) {
        // The emitted copy carries the tapped flight, and the screen pushes a TimetableScreen with
        // it.
        scope.launch {
            _navigateToNextScreen.emit(
                searchData.copy(
                    dayFlight = dayFlight,
                )
            )
        }
    }
}
