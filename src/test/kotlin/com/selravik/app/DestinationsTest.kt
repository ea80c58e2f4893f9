/*
 * UI tests of the destinations screen, each starting the app afresh through AppTest against the
 * FlightApiStub data. They cover where the origin comes from, expanding countries, the direct-only
 * switch, origin and destination search, the calendar a destination opens, and the rules of the
 * stored locations table. StoredOriginTest seeds the database in beforeStart, before the activity
 * launches, to show that a saved origin wins over the API's location.
 */
package com.selravik.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.russhwolf.settings.Settings
import com.selravik.app.data.db.LocationsDataSource
import com.selravik.app.data.db.SelravikDatabase
import com.selravik.app.data.models.Location
import com.selravik.app.screens.destinations.DestinationsScreenModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DestinationsTest : AppTest() {
    /** With nothing stored, the API's location fills "Where from" and is stored. */
    @Test
    fun originComesFromApiAndIsStored() {
        waitForText("Riga")
        // The origin is stored after it shows, so the store is polled instead of checked once. A
        // list holding exactly RIX also shows that no duplicate row was written.
        waitUntil { storedCodes("origin") == listOf("RIX") }
    }

    /** Countries are listed; a tap expands a country's destinations and a second collapses them. */
    @Test
    fun countryExpandsAndCollapses() {
        waitForText("Germany", substring = true)
        // substring is used because the country node's text holds more than the bare name.
        compose.onNodeWithText("Germany", substring = true).performClick()
        waitForText("Munich")
        compose.onNodeWithText("Berlin").assertExists()
        compose.onNodeWithText("Germany", substring = true).performClick()
        // onNodeWithText syncs with the UI before it looks, so the collapse can be checked without
        // an explicit wait.
        compose.onNodeWithText("Berlin").assertDoesNotExist()
    }

    /** The header's switch saves "all flights", fetches again (with stops) and shows the toast. */
    @Test
    fun directOnlySwitchIsSavedAndRefetches() {
        waitForText("Germany", substring = true)
        // Spain shows up only once stops are allowed, which makes its appearance the sign that the
        // second fetch took place.
        compose.onNodeWithText("Spain", substring = true).assertDoesNotExist()
        // The header's only toggleable node is the switch, and it starts on, meaning direct
        // flights only.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        waitForText("Spain", substring = true)
        waitForText("sign indicates a direct flight", substring = true)
        compose.onNodeWithText("All flights").assertExists()
        // -1 as the default tells a key that was never saved apart from a saved 0.
        assertEquals(1, koin<Settings>().getInt("max_stops", -1))
        // A new start reads the saved choice back.
        assertEquals(1, koin<DestinationsScreenModel>().destinationsState.value.maxStops)
    }

    /** Picking a searched origin stores it, fetches its destinations and resets the destination. */
    @Test
    fun pickedOriginIsStoredAndResetsDestination() {
        waitForText("Germany", substring = true)
        // The search matches code or name, so "ber" finds Berlin; waiting for its code shows the
        // result list has arrived.
        type("Where to", "ber")
        waitForText("BER")
        compose.onNodeWithText("Berlin").performClick()
        waitForText("March 5")
        type("Where from", "tal")
        waitForText("TLL")
        compose.onNodeWithText("Tallinn").performClick()
        // The new origin has no flights, so the list reports none; that shows destinations were
        // fetched again for it.
        waitForText("Destinations not found")
        // The destination field has gone back to its Everywhere placeholder.
        compose.onNodeWithText("Where to").assert(hasText("Everywhere", substring = true))
        // Checked with "in" rather than equality, because RIX, stored at the start, is still
        // there.
        assertTrue("TLL" in storedCodes("origin"))
    }

    /** Destination matches never hold the origin; the clear button lists the stored ones. */
    @Test
    fun destinationSearchLeavesOutOriginAndClearListsStored() {
        waitForText("Germany", substring = true)
        // A single "i" matches many cities, Riga among them, so the absence of RIX shows that the
        // origin is left out of destination matches.
        type("Where to", "i")
        waitForText("BER")
        compose.onNodeWithText("MUC").assertExists()
        compose.onNodeWithText("RIX").assertDoesNotExist()
        compose.onNodeWithText("Everywhere").assertExists()
        compose.onNodeWithText("Munich").performClick()
        waitUntil { storedCodes("destination") == listOf("MUC") }
        // Takes the first Clear Text button in tree order. After clearing, the stored MUC is
        // offered as a suggestion and the field reads Everywhere again.
        compose.onAllNodesWithContentDescription("Clear Text")[0].performClick()
        waitForText("MUC")
        compose.onNodeWithText("Everywhere").assertExists()
    }

    /** A picked destination shows its calendar under the fields. */
    @Test
    fun pickedDestinationShowsCalendar() {
        waitForText("Germany", substring = true)
        type("Where to", "Berlin")
        waitForText("BER")
        compose.onNodeWithText("BER").performClick()
        // March 5 is the first day that shows; Friday is its weekday, as StringExtensionsTest
        // checks.
        waitForText("March 5")
        compose.onNodeWithText("Friday").assertExists()
    }

    /** A destination in a country opens the calendar screen; its back arrow returns. */
    @Test
    fun destinationOpensCalendarScreenAndBackReturns() {
        openCalendar()
        // The round-trip title joins origin, destination and origin again.
        compose.onNodeWithText("Riga - Berlin - Riga").assertExists()
        compose.onNodeWithText("Calendar").assertExists()
        backArrow().performClick()
        waitForText("Where from")
        compose.onNodeWithText("Calendar").assertDoesNotExist()
    }

    /** The stored location rules that the fields rest on. */
    @Test
    fun locationsAreStoredByCodeAndInputTypeNewestFirst() {
        waitUntil { storedCodes("origin") == listOf("RIX") }
        val source = koin<LocationsDataSource>()
        source.insertOrUpdateLocation(Location(code = "BER", name = "Berlin", inputType = "destination"))
        // Without the gap, both rows could carry the same second, and the newest-first order would
        // not be proven.
        Thread.sleep(1100) // timestamps are whole seconds
        source.insertOrUpdateLocation(Location(code = "WAW", name = "Warsaw", inputType = "destination"))
        assertEquals(listOf("WAW", "BER"), storedCodes("destination"))
        Thread.sleep(1100)
        // Writing an existing code with the same input type updates that row, name and time, and
        // moves it to the front instead of adding a second row.
        source.insertOrUpdateLocation(Location(code = "BER", name = "Berlin BER", inputType = "destination"))
        assertEquals(listOf("BER", "WAW"), storedCodes("destination"))
        assertEquals("Berlin BER", source.getAllLocationsByInputType("destination").first().name)
        // The same code under another input type is a row of its own.
        source.insertOrUpdateLocation(Location(code = "BER", inputType = "origin"))
        // Compared as sets, since RIX may have been written in the same second as this BER row.
        assertEquals(setOf("BER", "RIX"), storedCodes("origin").toSet())
        // A null input type is matched with IS NULL, so a second write updates the first.
        source.insertOrUpdateLocation(Location(code = "TLL", name = "Tallinn"))
        source.insertOrUpdateLocation(Location(code = "TLL", name = "Reval"))
        // The raw query lists every row, including those whose input type is null.
        val rows = koin<SelravikDatabase>().selravikDatabaseQueries.selectAllLocations().executeAsList()
        assertEquals(listOf("Reval"), rows.filter { it.code == "TLL" }.map { it.name })
    }
}

/** A stored origin wins over the API's location on the next start. */
class StoredOriginTest : AppTest() {
    override fun beforeStart() {
        // Runs before MainActivity starts, so the app's first read of the stored origin finds TLL.
        koin<LocationsDataSource>().insertOrUpdateLocation(
            Location(code = "TLL", name = "Tallinn", countryCode = "EE", inputType = "origin")
        )
    }

    /** The stored origin fills "Where from"; an origin with no flights finds none. */
    @Test
    fun storedOriginIsUsed() {
        waitForText("Destinations not found")
        compose.onNodeWithText("Where from").assert(hasText("Tallinn", substring = true))
        // Only TLL, so the API's location was not stored next to it.
        assertEquals(listOf("TLL"), storedCodes("origin"))
    }
}
