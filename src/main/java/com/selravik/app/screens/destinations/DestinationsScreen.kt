/*
 * Lays out the destinations screen: two stacked location inputs at the top, and below them a
 * progress view, an error with retry, a country list or a calendar, chosen from
 * DestinationsScreenModel state. User actions call model methods directly. Results come back
 * through the model's StateFlow and SharedFlows, which the composables collect with collectAsState
 * and LaunchedEffect. Each LocationInput keeps its own text, suggestion list and dropdown flag,
 * refreshed from the model's selected-location and suggestion flows. Choosing Everywhere as the
 * destination shows countries that expand to their destinations, and tapping one pushes
 * CalendarScreen through the navigation flow.
 */
package com.selravik.app.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.selravik.app.data.models.Country
import com.selravik.app.data.models.Destination
import com.selravik.app.data.models.LOCATION_EVERYWHERE_CODE
import com.selravik.app.data.models.LOCATION_INPUT_TYPE_DESTINATION
import com.selravik.app.data.models.LOCATION_INPUT_TYPE_ORIGIN
import com.selravik.app.data.models.Location
import com.selravik.app.screens.calendar.CalendarScreen
import com.selravik.app.screens.calendar.CalendarView
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.DirectFlightIndicator
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.LargeTextStyle
import com.selravik.app.screens.common.LightTextColor
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.inputBackground
import com.dokar.sonner.Toaster
import com.dokar.sonner.rememberToasterState
import kotlin.math.roundToInt

class DestinationsScreen : Screen {

    @Composable
    override fun Content() {
        // Voyager's Koin integration provides the model, scoped to this screen.
        val screenModel = koinScreenModel<DestinationsScreenModel>()
        DestinationsScreenContent(screenModel)
    }
}

@Composable
fun DestinationsScreenContent(screenModel: DestinationsScreenModel) {
    val state = screenModel.destinationsState.collectAsState()

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Empty space for the two 64dp inputs drawn by the Box below: origin at the top,
        // destination offset by 64dp.
        Box(modifier = Modifier.fillMaxWidth().height(128.dp))

        // The branches are checked in order, so loading hides any error, and an error hides the
        // lists.
        if (state.value.loading) {
            // maxStops 0 means the direct-only search is the one running.
            ProgressView(
                message = if (state.value.maxStops == 0) "Loading direct destinations ..."
                else "Loading all destinations ..."
            )
        } else if (!state.value.error.isNullOrEmpty()) {
            // Retry re-runs the origin lookup, which in turn reloads destinations.
            ErrorView(message = state.value.error!!, onButtonClick = { screenModel.onRetry() })
        } else if (state.value.destinationLocation?.code == LOCATION_EVERYWHERE_CODE) {
            if (state.value.countries.isNotEmpty()) {
                CountriesListView(screenModel)
            }
        } else {
            // A specific destination shows its calendar once the model has built search data from
            // the origin and that destination.
            if (screenModel.destinationsState.value.calendarSearchData != null) {
                CalendarView(screenModel.destinationsState.value.calendarSearchData!!, false)
            }
        }
    }

    // Box draws later children on top, so the origin input, declared last, covers the destination
    // field with its dropdown.
    Box(contentAlignment = Alignment.TopStart) {
        LocationInput(
            screenModel, LOCATION_INPUT_TYPE_DESTINATION, modifier = Modifier.offset(y = 64.dp)
        )
        LocationInput(
            screenModel, LOCATION_INPUT_TYPE_ORIGIN
        )
    }

    // Each toast message from the model is shown with Short.MAX_VALUE as its duration.
    val toasterState = rememberToasterState()
    // LaunchedEffect(Unit) starts one collector when the screen enters composition and cancels it
    // when the screen leaves.
    LaunchedEffect(Unit) {
        screenModel.toast.collect { message -> toasterState.show(message, Short.MAX_VALUE.toLong()) }
    }
    Toaster(state = toasterState)

    val navigator = LocalNavigator.currentOrThrow
    // Each emitted SearchData pushes a new CalendarScreen on top of this screen.
    LaunchedEffect(Unit) {
        screenModel.navigateToNextScreen.collect { screen ->
            navigator += CalendarScreen(screen)
        }
    }
}

/**
 * One input serves both roles; inputType picks the label, the loading flag, the clear action and
 * which model flows feed it.
 */
@Composable
fun LocationInput(screenModel: DestinationsScreenModel, inputType: String, modifier: Modifier = Modifier) {
    // Local UI state only: text mirrors what the user typed or the chosen location's name, and
    // expanded controls the dropdown.
    val expanded = remember { mutableStateOf(false) }
    val locations = remember { mutableStateOf(listOf<Location>()) }
    val text = remember { mutableStateOf("") }

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Every keystroke goes to the model, which cancels the previous lookup so that only the
        // newest query fills the dropdown.
        TextField(
            value = text.value,
            onValueChange = {
                text.value = it
                screenModel.onLocationInputValueChange(it, inputType)
            },
            modifier = Modifier.fillMaxWidth().height(64.dp).focusRequester(focusRequester),
            textStyle = LargeTextStyle(),
            label = {
                Text(text = if (inputType == LOCATION_INPUT_TYPE_ORIGIN) "Where from" else "Where to", fontSize = 12.sp, style = SmallTextStyle())
            },
            trailingIcon = {
                when {
                    (screenModel.destinationsState.value.loadingOriginLocation && inputType == LOCATION_INPUT_TYPE_ORIGIN) || (screenModel.destinationsState.value.loadingDestinationLocation && inputType == LOCATION_INPUT_TYPE_DESTINATION) -> {
                        // The spinner shows while this input's own lookup runs, and it takes
                        // precedence over the clear button.
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = AccentColor(),
                            strokeWidth = 2.dp
                        )
                    }
                    // The clear button appears only for non-empty text.
                    text.value.isNotEmpty() -> {
                        // Clearing asks the model for the empty query, which lists stored
                        // locations, and refocuses the field so the user can type again.
                        IconButton(onClick = {
                            if (inputType == LOCATION_INPUT_TYPE_ORIGIN) {
                                screenModel.onClearOrigin()
                            } else {
                                screenModel.onClearDestination()
                            }
                            text.value = ""
                            focusRequester.requestFocus()
                        }) {
                            ClearLocationIcon()
                        }
                    }
                }
            },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(containerColor = inputBackground)
        )

        // The dropdown needs both a non-empty list and the expanded flag; the suggestion collector
        // sets the flag from the list's emptiness, and picking an item clears it.
        if (expanded.value && locations.value.isNotEmpty()) {
            // The empty clickable makes taps on the list's padding land on the dropdown rather
            // than on what lies beneath it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .background(inputBackground)
                    .clickable { },
                contentPadding = PaddingValues(top = 8.dp, bottom = 8.dp),
            ) {
                items(locations.value) { location ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Picking selects the location in the model, hides the keyboard by
                                // clearing focus and closes the dropdown; the field text is then
                                // updated by the selected-location collector.
                                screenModel.onInputLocationClick(location)
                                focusManager.clearFocus()
                                expanded.value = false
                            }
                            .padding(8.dp)
                    ) {
                        Row {
                            // The name takes the free width, so the code sits at the right edge.
                            Text(
                                text = location.name.orEmpty(),
                                modifier = Modifier.weight(1f),
                                style = LargeTextStyle()
                            )
                            Text(
                                text = location.code,
                                style = LargeTextStyle()
                            )
                        }
                    }
                }
            }
        }
    }

    // The selected location's name replaces the text; the replay of one on these flows fills the
    // field even when the selection was made before this collector started.
    LaunchedEffect(Unit) {
        (if (inputType == LOCATION_INPUT_TYPE_ORIGIN) screenModel.originInputLocation else screenModel.destinationInputLocation).collect { location ->
            text.value = location.name.orEmpty()
        }
    }
    // Each suggestion list replaces the shown one and opens the dropdown only if it has items.
    LaunchedEffect(Unit) {
        (if (inputType == LOCATION_INPUT_TYPE_ORIGIN) screenModel.originInputLocations else screenModel.destinationInputLocations).collect { locs ->
            locations.value = locs
            expanded.value = locs.isNotEmpty()
        }
    }
}

@Composable
private fun CountriesListView(screenModel: DestinationsScreenModel) {
    // Each country's expanded state is kept in the model by list index, so it survives list
    // recomposition.
    val expandedCountriesIds = screenModel.destinationsState.value.expandedCountries

    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(top = 10.dp, bottom = 10.dp)
    ) {
        // The direct/all switch scrolls with the list as its first item.
        item {
            CountriesHeader(screenModel)
        }

        itemsIndexed(screenModel.destinationsState.value.countries) { index, country ->
            val isExpanded = expandedCountriesIds[index] == true

            CountryItemView(
                model = screenModel,
                country = country,
                isExpanded = isExpanded,
                onClick = { screenModel.onCountryClick(index) })

            // Dividers go only between rows: with three countries, they follow indexes 0 and 1.
            if (index != screenModel.destinationsState.value.countries.size - 1) {
                Divider()
            }
        }
    }
}

/**
 * A country row, with its destination rows emitted after it when isExpanded is true.
 */
@Composable
fun CountryItemView(
    model: DestinationsScreenModel,
    country: Country,
    isExpanded: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "${country.flag} ${country.name}",
            style = LargeTextStyle(),
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The direct indicator shows when at least one destination in the country has zero stops.
        if(country.destinations.any { it.stops == 0 }) {
            DirectFlightIndicator(modifier = Modifier.padding(end = 4.dp))
        }

        // The minimum price is rounded to a whole number before the currency: 129.6 becomes 130.
        Text(
            text = "${country.minPrice.roundToInt()} ${country.currency}",
            style = LargeTextStyle(color = LightTextColor()),
            maxLines = 1
        )
    }

    if(isExpanded) {
        DestinationsListView(model, country)
    }
}

/**
 * Lists every destination of the country in its stored order.
 */
@Composable
private fun DestinationsListView(
    model: DestinationsScreenModel,
    country: Country
) {
    Column {
        country.destinations.forEach { destination ->
            DestinationItemView(
                model = model,
                destination = destination
            )
        }
    }
}

@Composable
private fun DestinationItemView(
    model: DestinationsScreenModel,
    destination: Destination
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Tapping emits search data through the model, and the screen turns it into a
                // CalendarScreen push.
                model.onDestinationClick(destination)
            }
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The 36dp start padding indents destination names under their country row.
        Text(
            text = destination.cityToName.toString(),
            style = LargeTextStyle(),
            modifier = Modifier
                .padding(start = 36.dp)
                .weight(1f)
        )

        if (destination.stops == 0) {
            DirectFlightIndicator(modifier = Modifier.padding(end = 4.dp))
        }

        Text(
            text = "${destination.price!!.roundToInt()} ${destination.currency}",
            style = LargeTextStyle(color = LightTextColor())
        )
    }
}

/**
 * The list header: switches between direct flights only (max stops 0) and all flights.
 */
@Composable
private fun CountriesHeader(screenModel: DestinationsScreenModel) {
    // The switch is on when maxStops is 0; toggling it makes the model persist the flipped value
    // and refetch for the current origin.
    val direct = screenModel.destinationsState.value.maxStops == 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (direct) "Direct flights" else "All flights",
            style = SmallTextStyle(),
            modifier = Modifier.weight(1f)
        )
        Switch(checked = direct, onCheckedChange = { screenModel.onDirectnessChange() })
    }
}
