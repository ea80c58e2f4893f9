/*
 * UI tests of the path from calendar to timetable, prices and hotels, each driving the app from
 * its start screen with the AppTest helpers. openPrices builds on openTimetable, which builds on
 * openCalendar, so a change to an earlier screen breaks the later tests too. Opened links are
 * checked through the intents the activity starts, and one test reads the calendar model's toast
 * flow directly.
 */
package com.selravik.app

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selravik.app.screens.calendar.CalendarViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FlightsTest : AppTest() {
    private fun openTimetable() {
        openCalendar()
        // A day's price opens that day's timetable; waiting for 07:10 shows its departures have
        // loaded.
        compose.onNodeWithText("49€").performClick()
        waitForText("Riga - Berlin")
        waitForText("07:10")
    }

    private fun openPrices() {
        openTimetable()
        // A departure time opens its prices; waiting for a named agency shows the agency list has
        // loaded.
        compose.onNodeWithText("07:10").performClick()
        waitForText("Prices")
        waitForText("LateSaver")
    }

    /**
     * The node's top edge in root coordinates, used to compare the order of rows on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top

    /** Each day shows date, weekday, both prices with their symbol and departure times. */
    @Test
    fun calendarShowsDays() {
        openCalendar()
        // Each listed price should sit next to its departure time, and weekend days are included.
        listOf("Friday", "49€", "18:30", "61€", "20:00", "March 6", "Saturday", "69€", "March 7", "52€")
            .forEach { compose.onNodeWithText(it).assertExists() }
    }

    /** With direct only and no days, the calendar searches again with stops and says so. */
    @Test
    fun calendarSearchesWithStopsWhenNoDirectDays() {
        waitForText("Germany", substring = true)
        type("Where to", "Barc")
        waitForText("BCN")
        // The first answer can come before the calendar's view collects toasts (the test's clock
        // starts effects late), so the message is read where the model sends it.
        val toasts = mutableListOf<String>()
        // Unconfined runs the collector on this thread up to its first suspension, so it is
        // subscribed before the click. Because it lives outside the test's scope, it must be
        // cancelled by hand. This relies on Koin giving the screen this same CalendarViewModel.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { koin<CalendarViewModel>().toast.collect { toasts += it } }
        compose.onNodeWithText("Barcelona").performClick()
        waitUntil { toasts.isNotEmpty() }
        collecting.cancel()
        // Exactly one message: the retry with stops sends no second toast.
        assertEquals(listOf("No Direct Flights Found. Searching for indirect flights ..."), toasts)
        waitForText("March 8")
        // Both the day and the price come from the search with stops.
        compose.onNodeWithText("140€").assertExists()
    }

    /** A day's price opens that day's timetable. */
    @Test
    fun dayOpensTimetable() {
        openTimetable()
        compose.onNodeWithText("March 5").assertExists()
        compose.onNodeWithText("🛬 08:25").assertExists()
        compose.onNodeWithText("49 EUR").assertExists()
        compose.onNodeWithText("Direct").assertExists()
    }

    /** A departure opens its prices: legs, the hotels row, agencies merged and sorted by price. */
    @Test
    fun departureOpensPrices() {
        openPrices()
        compose.onNodeWithText("Riga (RIX)").assertExists()
        compose.onNodeWithText("07:10 05.03.2027").assertExists()
        compose.onNodeWithText("08:25 05.03.2027").assertExists()
        compose.onNodeWithText("Hotels").assertExists()
        // Rows should run from cheapest to dearest. Their top edges are compared because that is
        // the only place the on-screen order shows.
        assertTrue(top("LateSaver") < top("airBaltic"))
        assertTrue(top("airBaltic") < top("TripFinder"))
        compose.onNodeWithText("47 EUR").assertExists()
    }

    /** An agency opens its url, or the url fetched by its option id. */
    @Test
    fun agencyOpensBookingLink() {
        openPrices()
        compose.onNodeWithText("airBaltic").performClick()
        // The first agency opens its own url; TripFinder has none, so its url is fetched by option
        // id.
        waitUntil { openedUrl() == "https://booking.example/bt/rix-ber-0305" }
        compose.onNodeWithText("TripFinder").performClick()
        waitUntil { openedUrl() == "https://tripfinder.example/book/tf-1" }
        // A link that cannot be fetched shows its readable message.
        closeApi()
        compose.onNodeWithText("TripFinder").performClick()
        waitForText("Network error: Please check your internet connection.")
    }

    /** The hotels row opens the arrival city's hotels for one night; a hotel opens its url. */
    @Test
    fun hotelsRowOpensHotels() {
        openPrices()
        compose.onNodeWithText("Hotels").performClick()
        waitForText("Spree Hostel")
        compose.onNodeWithText("Hotels and hostels").assertExists()
        compose.onNodeWithText("35 EUR").assertExists()
        // The distance is shown in km with one decimal.
        compose.onNodeWithText("1.2 km from city center").assertExists()
        compose.onNodeWithText("Spree Hostel").performClick()
        waitUntil { openedUrl() == "https://hotels.example/book/spree-hostel" }
        compose.onNodeWithText("Hotel Tiergarten").performClick()
        waitUntil { openedUrl() == "https://hotels.example/tiergarten" }
    }
}
