/*
 * Shows the price offers for one search. The screen gets its model from Koin, passing the search
 * data in. The content watches the model's agencies state and shows a progress view, an error view
 * with retry, or a list. The list holds the searched flights, a hotels entry that opens the hotel
 * search, and clickable agency rows. URLs that the model emits are opened in the browser by an
 * effect that runs while the content is shown.
 */
package com.selravik.app.screens.agencies

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.selravik.app.data.models.SearchData
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.selravik.app.data.models.Agency
import com.selravik.app.data.models.Flight
import com.selravik.app.extensions.formatOfficialDate
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.LargeTextStyle
import com.selravik.app.screens.common.LightTextColor
import com.selravik.app.screens.common.LineColor
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.Toolbar
import com.selravik.app.screens.hotels.HotelsScreen
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.ktor.http.Url
import kotlin.math.roundToInt

/**
 * Holds the search data for the screen's model and for the rows that read it directly.
 */
class AgenciesScreen(private val searchData: SearchData) : Screen {
    @Composable
    override fun Content() {
        // searchData reaches the model as a Koin parameter, so the model is built for this
        // particular search.
        val screenModel = koinScreenModel<AgenciesScreenModel> { parametersOf(searchData) }
        // The same searchData is passed on because the flight and hotel rows read it directly
        // rather than through the model.
        AgenciesScreenContent(screenModel, searchData)
    }
}

/**
 * Loading takes priority over an error, and an error counts only when it is non-null and
 * non-empty; otherwise the list is shown.
 */
@Composable
fun AgenciesScreenContent(screenModel: AgenciesScreenModel, searchData: SearchData) {

    val state by screenModel.agenciesState.collectAsState()
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Title of the screen

        Toolbar(
            title = "Prices",
            subtitle = "Airline and agencies"
        )

        // State dependent view

        if (state.loading) {
            ProgressView(
                message = "Loading agencies ...",
            )
        } else if (!state.error.isNullOrEmpty()) {
            // The non-null assertion holds because the branch is reached only after isNullOrEmpty
            // returned false; retry is handed to the model's onRetry.
            ErrorView(
                message = state.error!!,
                onButtonClick = { screenModel.onRetry() }
            )
        } else {
            // List of flights and agencies
            FlightsListView(searchData = searchData, screenModel = screenModel)
        }
    }

    // Opens URLs emitted by the screen model in the browser

    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts one collector when the content enters composition and
        // cancels it when it leaves. It sits outside the Column, so URLs are opened whichever
        // state view is shown.
        screenModel
            .urlToOpenInBrowser
            .collect { url ->
                uriHandler.openUri(url)
            }
    }
}

/**
 * Items are added in a fixed order: flight cards, one header item (hotels row and "Agencies"
 * title), agency rows, then an optional footer spinner.
 */
@Composable
fun FlightsListView(
    searchData: SearchData,
    screenModel: AgenciesScreenModel
) {

    // Collects the same state flow as the parent, so this list recomposes on its own when agencies
    // change.
    val state by screenModel.agenciesState.collectAsState()

    // List of cards

    LazyColumn(
        contentPadding = PaddingValues(
            top = 8.dp,
            bottom = 8.dp
        )
    ) {
        // Flight departure and arrival

        searchData.time?.flights?.let { flights ->
            items(flights) { flight ->
                FlightItemView(flight = flight)
            }
        }

        // Header

        item {

            // Hotels

            Spacer(modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(LineColor())
            )

            // The hotels row and its divider lines sit in the header item, so they appear even
            // when no agencies have loaded yet.
            HotelItemView(searchData = searchData)

            // Agencies

            Spacer(modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(LineColor())
            )

            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "Agencies", style = LargeTextStyle())
            }
        }

        // Agencies

        if (state.agencies.isNotEmpty()) {
            // Rows are added in the order the model's list holds them, with no item keys.
            items(state.agencies) { agency ->
                AgencyItemView(agency = agency, screenModel = screenModel)
            }
        }

        // Loading remaining agencies

        if (state.loadingRemainingAgencies) {
            // Shown together with the agencies already loaded, so the list stays usable while more
            // agencies arrive.
            item {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Fixed at 16 dp with no progress value, so it spins indeterminately to match
                    // the small text beside it.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .height(16.dp)
                            .width(16.dp),
                        strokeWidth = 2.dp
                    )

                    Spacer(modifier = Modifier.width(16.dp))
                    Text(text = "Loading + agencies ...", style = SmallTextStyle())
                }
            }
        }
    }
}

/**
 * The Box stacks the text column and the airline logo. The logo is aligned centre-end, so it sits
 * at the right over the same area as the texts. A missing logo URL becomes an empty string before
 * it is wrapped in Url.
 */
@Composable
fun FlightItemView(flight: Flight) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // Departure and arrival

        Column(
            modifier = Modifier
        ) {
            // Departure

            val cityFrom = flight.cityFromName ?: ""
            val airportFrom = flight.airportFromName ?: ""
            // Time comes first, then the date formatted by formatOfficialDate, separated by one
            // space.
            val departure = "${flight.departureTime} ${flight.departureDate?.formatOfficialDate()}"

            Text(text = cityFrom, style = LargeTextStyle())
            Text(text = airportFrom, style = SmallTextStyle())
            Text(
                text = departure,
                style = SmallTextStyle(),
                color = AccentColor(),
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // Arrival

            val cityTo = flight.cityToName ?: ""
            val airportTo = flight.airportToName ?: ""
            // Built the same way as the departure line, from the arrival time and date.
            val arrival = "${flight.arrivalTime} ${flight.arrivalDate?.formatOfficialDate()}"

            Text(text = cityTo, style = LargeTextStyle())
            Text(text = airportTo, style = SmallTextStyle())
            Text(
                text = arrival,
                style = SmallTextStyle(),
                color = AccentColor()
            )
        }

        // Logo

        KamelImage(
            modifier = Modifier
                .width(96.dp)
                .height(64.dp)
                .align(Alignment.CenterEnd),
            resource = asyncPainterResource(Url(flight.airline?.logoUrl ?: "")),
            contentDescription = "Airline logo",
            contentScale = ContentScale.Inside,
            onLoading = { progress -> CircularProgressIndicator(progress) }
        )
    }
}

/**
 * Tapping anywhere on the row hands the agency to the model's onAgencyClick; the padding is
 * applied after clickable, so the padding area is clickable too.
 */
@Composable
fun AgencyItemView(agency: Agency, screenModel: AgenciesScreenModel) {

    Row(
        modifier = Modifier
            .clickable {
                screenModel.onAgencyClick(agency)
            }
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Name and type

        Column(
            modifier = Modifier
        ) {
            Text(
                text = agency.agencyName,
                style = LargeTextStyle()
            )

            // Only the exact string "airline" gets the accented "Airline" label; any other value,
            // including different letter case, shows "Agency".
            if (agency.agencyType == "airline") {
                Text(text = "Airline", style = SmallTextStyle(), color = AccentColor())
            } else {
                Text(text = "Agency", style = SmallTextStyle())
            }
        }

        // Price

        Spacer(modifier = Modifier.weight(1f))
        // The weighted Spacer before this column takes all leftover width, pushing the price to
        // the row's right edge.
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.End
        ) {
            // roundToInt rounds to the nearest whole number, ties upward, so a price of 149.5
            // shows as 150 followed by the currency.
            Text(
                text = "${agency.price?.roundToInt()} ${agency.currency}",
                style = LargeTextStyle(color = LightTextColor())
            )

            Text(
                text = "Click to book",
                style = SmallTextStyle(),
                color = AccentColor()
            )
        }
    }
}

/**
 * currentOrThrow requires this row to be composed inside a Voyager Navigator; clicking pushes
 * HotelsScreen with the same search data, leaving this screen underneath on the back stack.
 */
@Composable
fun HotelItemView(
    searchData: SearchData,
) {

    // Navigation

    val navigator = LocalNavigator.currentOrThrow

    Row(
        modifier = Modifier
            .clickable {
                navigator.push(HotelsScreen(searchData = searchData))
            }
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Name and type

        Column(
            modifier = Modifier
        ) {
            Text(
                text = "Hotels",
                style = LargeTextStyle()
            )

            Text(text = "and hostels", style = SmallTextStyle())
        }

        // City-to

        Spacer(modifier = Modifier.weight(1f))
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.End
        ) {
            // The destination city comes from dayFlight and is empty when either is null; one line
            // with an ellipsis keeps a long name from wrapping the row.
            Text(
                text = searchData.dayFlight?.cityToName ?: "",
                style = LargeTextStyle(color = LightTextColor()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Text(
                text = "Click to search",
                style = SmallTextStyle(),
                color = AccentColor()
            )
        }
    }
}
