/*
 * Wraps a shared Ktor HttpClient to send GET requests to travel endpoints and decode each JSON
 * reply into a model type. Each method is a suspend call that builds a path and query string from
 * its arguments, then reads the body. Flight lookups narrow in steps: destinations, then the
 * calendar, the timetable and agency prices. Hotel lookups first start a search and then query by
 * its id.
 */
package com.selravik.app.data.api

import com.selravik.app.data.models.AgenciesResponse
import com.selravik.app.data.models.Country
import com.selravik.app.data.models.Day
import com.selravik.app.data.models.Hotel
import com.selravik.app.data.models.Link
import com.selravik.app.data.models.Location
import com.selravik.app.data.models.SearchId
import com.selravik.app.data.models.Time
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.encodeURLParameter

/**
 * Every call uses a relative path, so the host must come from how httpClient is configured. Query
 * values are inserted into the URL exactly as passed, with no encoding, except the typed location
 * query.
 */
class SelravikService(private val httpClient: HttpClient) {

    /**
     * Sends no query parameters and decodes a single Location.
     */
    suspend fun fetchLocation(): Location = httpClient
        .get("/destinations/location")
        .body<Location>()

    /**
     * A null query still adds the parameter, as the literal text null, because the safe call
     * yields null inside the string template.
     */
    suspend fun fetchLocations(query: String?): List<Location> =
        httpClient.get("/destinations/locations?query=${query?.encodeURLParameter()}").body<List<Location>>()

    /**
     * maxStops defaults to 0, so fetchDestinations("X") requests
     * /destinations/countries?city_from=X&max_stops=0.
     */
    suspend fun fetchDestinations(
        cityFrom: String,
        maxStops: Int = 0
    ): List<Country> =
        httpClient.get("/destinations/countries?city_from=${cityFrom}&max_stops=${maxStops}")
            .body<List<Country>>()

    suspend fun fetchCalendar(
        cityFrom: String,
        cityTo: String,
        maxStops: Int = 0
    ): List<Day> =
        httpClient.get("/calendar/round?city_from=${cityFrom}&city_to=${cityTo}&max_stops=${maxStops}")
            .body<List<Day>>()

    suspend fun fetchTimetable(
        cityFrom: String,
        cityTo: String,
        departureDate: String,
        maxStops: Int = 0
    ): List<Time> =
        httpClient.get("/timetable/?city_from=${cityFrom}&city_to=${cityTo}&departure_date=${departureDate}&max_stops=${maxStops}")
            .body<List<Time>>()

    suspend fun fetchAgencies(
        cityFrom: String,
        cityTo: String,
        departureDate: String,
        departureTime: String,
        maxStops: Int = 0
    ): AgenciesResponse =
        httpClient.get("/prices/search?city_from=${cityFrom}&city_to=${cityTo}&departure_date=${departureDate}&departure_time=${departureTime}&max_stops=${maxStops}")
            .body<AgenciesResponse>()

    /**
     * Continues an earlier price search by its id and sends departureTime and maxStops again with
     * it.
     */
    suspend fun fetchRemainingAgencies(
        searchId: String,
        departureTime: String,
        maxStops: Int = 0
    ): AgenciesResponse =
        httpClient.get("/prices/?search_id=${searchId}&departure_time=${departureTime}&max_stops=${maxStops}")
            .body<AgenciesResponse>()

    /**
     * Pairs a search id with one option id to get a single Link.
     */
    suspend fun fetchLink(searchId: String, optionId: String): Link =
        httpClient.get("/prices/link?search_id=${searchId}&option_id=${optionId}")
            .body<Link>()

    suspend fun fetchHotelsSearchId(
        iataCode: String,
        checkInDate: String,
        checkOutDate: String
    ): SearchId =
        httpClient.get("/hotels/search?iata_code=${iataCode}&check_in_date=${checkInDate}&check_out_date=${checkOutDate}")
            .body<SearchId>()

    /**
     * Takes the search id as a plain String, not the SearchId object that fetchHotelsSearchId
     * returns.
     */
    suspend fun fetchHotels(searchId: String): List<Hotel> =
        httpClient.get("/hotels/?search_id=${searchId}")
            .body<List<Hotel>>()
}
