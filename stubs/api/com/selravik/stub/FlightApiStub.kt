// Stand-in for the flight-price API that SelravikService (data/api/SelravikService.kt) calls, which
// is not here: a small HTTP server on the JDK's own server, on a loopback port, that answers the
// service's ten paths, each computed from a data file (stubs/api/data.json) and written with the
// app's own models. An unknown city, search id or option answers 404.
// Run: FlightApiStub.kt's main [data file] [port] (port 0 or none takes a free one).
package com.selravik.stub

import com.selravik.app.data.models.AgenciesResponse
import com.selravik.app.data.models.Agency
import com.selravik.app.data.models.Airline
import com.selravik.app.data.models.Country
import com.selravik.app.data.models.Day
import com.selravik.app.data.models.DayFlight
import com.selravik.app.data.models.Destination
import com.selravik.app.data.models.Flight
import com.selravik.app.data.models.Hotel
import com.selravik.app.data.models.Link
import com.selravik.app.data.models.Location
import com.selravik.app.data.models.SearchId
import com.selravik.app.data.models.Time
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
class StubCity(
    val code: String,
    val name: String,
    @SerialName("country_code") val countryCode: String,
    @SerialName("country_name") val countryName: String,
    @SerialName("country_flag") val countryFlag: String,
)

@Serializable
class StubLeg(val from: String, val to: String, val airline: String, val departure: String, val arrival: String)

/** An agency's offer; a later one answers only the polls that follow the first search. */
@Serializable
class StubOffer(
    val agency: String,
    val type: String,
    val price: Double,
    val url: String? = null,
    @SerialName("option_id") val optionId: String? = null,
    val link: String? = null,
    val later: Boolean = false,
)

@Serializable
class StubFlight(val date: String, val currency: String, val price: Double, val legs: List<StubLeg>, val offers: List<StubOffer>)

@Serializable
class StubHotel(
    val name: String,
    val address: String,
    val distance: Double,
    @SerialName("price_per_night") val pricePerNight: Double,
    val currency: String,
    @SerialName("booking_url") val bookingUrl: String? = null,
    val url: String? = null,
)

@Serializable
class StubData(val home: String, val cities: List<StubCity>, val flights: List<StubFlight>, val hotels: Map<String, List<StubHotel>>)

class NotFound(message: String) : Exception(message)

class FlightApiStub(private val data: StubData) {
    private val json = Json
    private val cities = data.cities.associateBy { it.code }
    private val priceSearches = ConcurrentHashMap<String, PriceSearch>()
    private val hotelSearches = ConcurrentHashMap<String, Pair<String, Long>>()
    private val ids = AtomicInteger()

    private class PriceSearch(val flight: StubFlight) {
        var laterDelivered = false
    }

    /** Starts the server on 127.0.0.1 and the given port (0: a free one). */
    fun start(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            val (status, body) = try {
                200 to answer(exchange.requestURI.path, query(exchange.requestURI.rawQuery))
            } catch (e: NotFound) {
                404 to "{\"error\":\"${e.message} not found\"}"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    fun answer(path: String, q: Map<String, String>): String {
        fun param(name: String) = q[name] ?: throw NotFound(name)
        fun maxStops() = q["max_stops"]?.toIntOrNull() ?: 0
        return when (path) {
            "/destinations/location" -> json.encodeToString(location(city(data.home)))
            "/destinations/locations" -> {
                val text = param("query")
                json.encodeToString(data.cities
                    .filter { it.name.contains(text, ignoreCase = true) || it.code.contains(text, ignoreCase = true) }
                    .map(::location))
            }
            "/destinations/countries" -> json.encodeToString(countries(city(param("city_from")), maxStops()))
            "/calendar/round" -> json.encodeToString(calendar(city(param("city_from")), city(param("city_to")), maxStops()))
            "/timetable/" -> {
                val from = city(param("city_from"))
                val to = city(param("city_to"))
                json.encodeToString(flights(from, to, maxStops())
                    .filter { it.date == param("departure_date") }
                    .sortedBy { it.legs.first().departure }
                    .map(::time))
            }
            "/prices/search" -> {
                val flight = flights(city(param("city_from")), city(param("city_to")), maxStops())
                    .firstOrNull { it.date == param("departure_date") && it.legs.first().departure == param("departure_time") }
                    ?: throw NotFound("flight")
                val searchId = "p" + ids.incrementAndGet()
                priceSearches[searchId] = PriceSearch(flight)
                json.encodeToString(agencies(flight, searchId, flight.offers.filter { !it.later }))
            }
            "/prices/" -> {
                val searchId = param("search_id")
                val search = priceSearches[searchId] ?: throw NotFound("search $searchId")
                val offers = synchronized(search) {
                    if (search.laterDelivered) emptyList() else search.flight.offers.filter { it.later }
                        .also { search.laterDelivered = true }
                }
                json.encodeToString(agencies(search.flight, searchId, offers))
            }
            "/prices/link" -> {
                val search = priceSearches[param("search_id")] ?: throw NotFound("search")
                val offer = search.flight.offers.firstOrNull { it.optionId == param("option_id") && it.link != null }
                    ?: throw NotFound("option")
                json.encodeToString(Link(offer.link!!))
            }
            "/hotels/search" -> {
                val city = city(param("iata_code"))
                val nights = ChronoUnit.DAYS.between(LocalDate.parse(param("check_in_date")), LocalDate.parse(param("check_out_date")))
                val searchId = "h" + ids.incrementAndGet()
                hotelSearches[searchId] = city.code to maxOf(nights, 1)
                json.encodeToString(SearchId(searchId))
            }
            "/hotels/" -> {
                val (code, nights) = hotelSearches[param("search_id")] ?: throw NotFound("search")
                json.encodeToString(data.hotels[code].orEmpty().map {
                    Hotel(
                        address = it.address,
                        distance = it.distance,
                        fullBookingURL = it.bookingUrl,
                        price = it.pricePerNight * nights,
                        fullUrl = it.url,
                        name = it.name,
                        currency = it.currency,
                    )
                })
            }
            else -> throw NotFound(path)
        }
    }

    private fun city(code: String) = cities[code] ?: throw NotFound("city $code")

    private fun location(city: StubCity) = Location(
        countryCode = city.countryCode,
        code = city.code,
        name = city.name,
        countryName = city.countryName,
        countryFlag = city.countryFlag,
    )

    private fun stops(flight: StubFlight) = flight.legs.size - 1

    private fun flights(from: StubCity, to: StubCity?, maxStops: Int) = data.flights.filter {
        it.legs.first().from == from.code && (to == null || it.legs.last().to == to.code) && stops(it) <= maxStops
    }

    private fun countries(from: StubCity, maxStops: Int): List<Country> =
        flights(from, null, maxStops)
            .groupBy { it.legs.last().to }
            .map { (to, flights) ->
                val cheapest = flights.minBy { it.price }
                val city = city(to)
                Destination(
                    cityToName = city.name,
                    cityFrom = from.code,
                    price = cheapest.price,
                    currency = cheapest.currency,
                    cityFromName = from.name,
                    countryFrom = from.countryCode,
                    stops = stops(cheapest),
                    countryTo = city.countryCode,
                    cityTo = city.code,
                )
            }
            .groupBy { it.countryTo!! }
            .map { (_, destinations) ->
                val city = city(destinations.first().cityTo)
                val sorted = destinations.sortedBy { it.price }
                Country(
                    code = city.countryCode,
                    flag = city.countryFlag,
                    name = city.countryName,
                    minPrice = sorted.first().price!!,
                    destinations = sorted,
                    currency = sorted.first().currency,
                )
            }
            .sortedBy { it.minPrice }

    private fun calendar(from: StubCity, to: StubCity, maxStops: Int): List<Day> {
        val outbound = flights(from, to, maxStops).groupBy { it.date }
        val inbound = flights(to, from, maxStops).groupBy { it.date }
        return (outbound.keys + inbound.keys).sorted().map { date ->
            Day(
                departureDate = date,
                outbound = outbound[date]?.minBy { it.price }?.let { dayFlight(it, from, to) },
                inbound = inbound[date]?.minBy { it.price }?.let { dayFlight(it, to, from) },
            )
        }
    }

    private fun dayFlight(flight: StubFlight, from: StubCity, to: StubCity) = DayFlight(
        cityFrom = from.code,
        cityFromName = from.name,
        cityTo = to.code,
        cityToName = to.name,
        price = flight.price,
        departureDate = flight.date,
        currency = flight.currency,
        stops = stops(flight),
        departureTime = flight.legs.first().departure,
    )

    /** Each leg's departure and arrival; a time earlier than the one before it falls on the next day. */
    private fun schedule(flight: StubFlight): List<Pair<LocalDateTime, LocalDateTime>> {
        var last = LocalDate.parse(flight.date).atStartOfDay()
        return flight.legs.map { leg ->
            fun next(time: String) = LocalDateTime.of(last.toLocalDate(), LocalTime.parse(time))
                .let { if (it < last) it.plusDays(1) else it }.also { last = it }
            next(leg.departure) to next(leg.arrival)
        }
    }

    private fun legs(flight: StubFlight): List<Flight> = flight.legs.zip(schedule(flight)) { leg, (departure, arrival) ->
        val from = city(leg.from)
        val to = city(leg.to)
        Flight(
            cityToName = to.name,
            arrivalTime = arrival.toLocalTime().toString(),
            airportTo = to.code,
            airportFromName = "${from.name} (${from.code})",
            departureDate = departure.toLocalDate().toString(),
            cityFromName = from.name,
            cityFrom = from.code,
            airportFrom = from.code,
            airline = Airline(code = leg.airline),
            airportToName = "${to.name} (${to.code})",
            departureTime = departure.toLocalTime().toString(),
            arrivalDate = arrival.toLocalDate().toString(),
            cityTo = to.code,
        )
    }

    private fun time(flight: StubFlight): Time {
        val schedule = schedule(flight)
        val departure = schedule.first().first
        val arrival = schedule.last().second
        val from = city(flight.legs.first().from)
        val to = city(flight.legs.last().to)
        return Time(
            arrivalTime = arrival.toLocalTime().toString(),
            airportTo = to.code,
            airportFromName = "${from.name} (${from.code})",
            departureDate = flight.date,
            duration = Duration.between(departure, arrival).toMinutes().toInt(),
            price = flight.price,
            airlines = flight.legs.map { it.airline }.distinct().map { Airline(code = it) },
            airportFrom = from.code,
            currency = flight.currency,
            stops = stops(flight),
            airportToName = "${to.name} (${to.code})",
            flights = legs(flight),
            departureTime = departure.toLocalTime().toString(),
            arrivalDate = arrival.toLocalDate().toString(),
        )
    }

    private fun agencies(flight: StubFlight, searchId: String, offers: List<StubOffer>): AgenciesResponse {
        val time = time(flight)
        return AgenciesResponse(
            agencies = offers.map {
                Agency(
                    arrivalTime = time.arrivalTime,
                    agencyName = it.agency,
                    departureDate = time.departureDate,
                    url = it.url,
                    searchId = searchId,
                    price = it.price,
                    currency = flight.currency,
                    optionId = it.optionId,
                    stops = time.stops,
                    departureTime = time.departureTime,
                    arrivalDate = time.arrivalDate,
                    agencyType = it.type,
                )
            },
            searchId = searchId,
        )
    }

    companion object {
        fun load(file: File) = FlightApiStub(Json.decodeFromString<StubData>(file.readText()))
    }
}

fun main(args: Array<String>) {
    val server = FlightApiStub.load(File(args.getOrElse(0) { "stubs/api/data.json" }))
        .start(args.getOrNull(1)?.toInt() ?: 0)
    println("Flight API stub on http://127.0.0.1:${server.address.port}")
}
