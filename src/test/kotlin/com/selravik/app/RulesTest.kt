/*
 * Tests of rules checked through models and helpers rather than taps: cheap price marking in the
 * calendar and timetable, messages for a network failure and an HTTP 404, hotel polling times
 * under Robolectric's paused main looper, and the date and currency string extensions. The model
 * tests take their models from Koin while the app runs, so the FlightApiStub data decides the
 * prices they see.
 */
package com.selravik.app

import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.selravik.app.data.db.LocationsDataSource
import com.selravik.app.data.models.DayFlight
import com.selravik.app.data.models.Destination
import com.selravik.app.data.models.Location
import com.selravik.app.data.models.SearchData
import com.selravik.app.data.models.Time
import com.selravik.app.di.API_URL_PROPERTY
import com.selravik.app.extensions.formatDate
import com.selravik.app.extensions.formatOfficialDate
import com.selravik.app.extensions.getCurrencySymbol
import com.selravik.app.extensions.getWeekday
import com.selravik.app.extensions.isWeekend
import com.selravik.app.screens.calendar.CalendarViewModel
import com.selravik.app.screens.hotels.HotelsScreenModel
import com.selravik.app.screens.timetable.TimetableScreenModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Shadows.shadowOf

/** Cheap and cheapest marking: under 120% of the lowest price is cheap, exactly 120% is not. */
class CheapMarkingTest : AppTest() {
    private val route = Destination(cityFrom = "RIX", cityTo = "WAW")

    @Test
    fun calendarMarksBothWays() {
        val model = koin<CalendarViewModel>()
        // init starts the round-trip search for the route; the wait below ends once its days
        // arrive.
        model.init(SearchData(route))
        waitUntil { model.calendarState.value.calendar.isNotEmpty() }
        val days = model.calendarState.value.calendar.associateBy { it.departureDate }
        // The !! on these days expects a flight in that direction; a missing one fails the test
        // with a NullPointerException.
        val lowestOut = days.getValue("2027-03-05").outbound!!
        // This day's outbound price is exactly 120% of the lowest, the border that counts as
        // neither cheap nor cheapest.
        val atLimitOut = days.getValue("2027-03-09").outbound!!
        // Inbound flights are ranked apart from outbound ones, so the cheapest inbound can fall on
        // another day than the cheapest outbound.
        val lowestIn = days.getValue("2027-03-06").inbound!!
        val aboveLimitIn = days.getValue("2027-03-09").inbound!!
        assertTrue(lowestOut.isCheapest && lowestOut.isCheap)
        assertFalse(atLimitOut.isCheapest || atLimitOut.isCheap)
        assertTrue(lowestIn.isCheapest && lowestIn.isCheap)
        assertFalse(aboveLimitIn.isCheapest || aboveLimitIn.isCheap)
    }

    @Test
    fun timetableMarks() {
        val day = DayFlight(cityFrom = "RIX", cityTo = "WAW", price = 50.0, departureDate = "2027-03-05")
        // parametersOf hands the SearchData to the model's Koin definition, which starts the
        // timetable fetch for that day.
        val model = GlobalContext.get().get<TimetableScreenModel> { parametersOf(SearchData(route, day)) }
        waitUntil { model.timetableState.value.timetable.size == 2 }
        // Destructuring expects exactly two departures: the lowest, then one at the 120% border.
        val (lowest, atLimit) = model.timetableState.value.timetable
        assertTrue(lowest.isCheapest && lowest.isCheap)
        assertFalse(atLimit.isCheapest || atLimit.isCheap)
    }
}

/** A network failure shows its message, and "Try again" fetches again. */
class NetworkErrorTest : AppTest() {
    /**
     * Moves the url before launch, so the very first request already fails.
     */
    override fun beforeStart() = closeApi()

    @Test
    fun networkFailureShowsMessageAndRetries() {
        waitForText("Network error: Please check your internet connection.")
        // Restores the server url; the retry picks it up because the property is read on every
        // request.
        System.setProperty(API_URL_PROPERTY, apiUrl)
        compose.onNodeWithText("Try again").performClick()
        waitForText("Germany", substring = true)
        compose.onNodeWithText("Riga").assertExists()
    }
}

/** An HTTP 404 (an origin the API does not know) shows the client error message. */
class NotFoundErrorTest : AppTest() {
    override fun beforeStart() {
        // XXX is no known city, so fetching its destinations answers 404.
        koin<LocationsDataSource>().insertOrUpdateLocation(Location(code = "XXX", name = "Nowhere", inputType = "origin"))
    }

    @Test
    fun notFoundShowsClientError() {
        waitForText("Client error: Not Found")
        compose.onNodeWithText("Try again").assertExists()
    }
}

/** Hotel polling for a city with no hotels (Warsaw): every 10 s for up to 60 s. */
class HotelsPollingTest : AppTest() {
    /**
     * Robolectric's paused main looper runs delayed tasks only when its clock is advanced, so the
     * tests step time with idleFor.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    private fun searchWarsaw(): HotelsScreenModel {
        val day = DayFlight(cityFrom = "RIX", cityTo = "WAW", price = 50.0, departureDate = "2027-03-05")
        val time = Time(price = 50.0, departureTime = "07:00", arrivalDate = "2027-03-05")
        val model = GlobalContext.get().get<HotelsScreenModel> { parametersOf(SearchData(Destination(cityFrom = "RIX", cityTo = "WAW"), day, time)) }
        // The first answer is empty, so the model waits 10 s before it polls again.
        waitUntil { looper.lastScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() > 5_000 }
        return model
    }

    @Test
    fun failedPollShowsMessage() {
        val model = searchWarsaw()
        // The url is moved before time is advanced, so the poll due after 10 s fails.
        closeApi()
        looper.idleFor(Duration.ofSeconds(10))
        // Loading ends when the failed poll is handled; the error holds its readable message.
        waitUntil { !model.hotelsState.value.loading }
        assertEquals("Network error: Please check your internet connection.", model.hotelsState.value.error)
    }

    @Test
    fun noHotelsWithinAMinuteEndsTheSearch() {
        val model = searchWarsaw()
        // Each step advances 10 s of looper time, so about six steps reach the 60 s limit. The 75
        // s real-time bound leaves room for that, and the 1 s sleep lets each poll's request
        // finish before the clock moves again.
        compose.waitUntil(75_000) {
            Thread.sleep(1_000)
            looper.idleFor(Duration.ofSeconds(10))
            !model.hotelsState.value.loading
        }
        // After a minute of empty answers, the search ends with this message instead of polling
        // on.
        assertEquals("Hotels not found", model.hotelsState.value.error)
    }
}

/** The date and currency extensions that the calendar and prices show. */
class StringExtensionsTest {
    @Test
    fun datesAndCurrencies() {
        // 2027-03-05 is a Friday; the 6th and 7th are Saturday and Sunday, so they count as
        // weekend.
        assertEquals("Friday", "2027-03-05".getWeekday())
        assertFalse("2027-03-05".isWeekend())
        assertTrue("2027-03-06".isWeekend())
        assertTrue("2027-03-07".isWeekend())
        assertEquals("05.03.2027", "2027-03-05".formatOfficialDate())
        assertEquals("March 5", "2027-03-05".formatDate())
        // Known codes map to a symbol; any other string, even a lowercase known code, comes back
        // unchanged.
        assertEquals("€", "EUR".getCurrencySymbol())
        assertEquals("XYZ", "XYZ".getCurrencySymbol())
        assertEquals("eur", "eur".getCurrencySymbol())
    }
}
