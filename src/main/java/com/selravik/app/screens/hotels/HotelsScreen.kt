/*
 * Shows hotel search results for a given SearchData as a Voyager screen backed by a Koin-provided
 * HotelsScreenModel. Content gets the model with searchData as its parameter and passes both to
 * HotelsScreenContent. HotelsScreenContent collects hotelsState and shows a progress view, an
 * error view with retry, or the hotel list. Each row sends taps to onHotelClick. Each URL the
 * model emits on urlToOpenInBrowser is opened through the platform URI handler.
 */
package com.selravik.app.screens.hotels

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.selravik.app.data.models.SearchData
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selravik.app.data.models.Hotel
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.LargeTextStyle
import com.selravik.app.screens.common.LightTextColor
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.Toolbar
import kotlin.math.roundToInt

class HotelsScreen(
    private val searchData: SearchData
) : Screen {

    @Composable
    override fun Content() {
        // koinScreenModel keeps the model tied to this screen across recompositions, and
        // parametersOf passes searchData to the model's definition.
        val screenModel = koinScreenModel<HotelsScreenModel> {
            parametersOf(searchData)
        }
        HotelsScreenContent(screenModel, searchData)
    }
}

@Composable
fun HotelsScreenContent(screenModel: HotelsScreenModel, searchData: SearchData) {
    val hotelsState by screenModel.hotelsState.collectAsState()

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The title falls back to the fixed label when there is no dayFlight or its city name is
        // null.
        Toolbar(
            title = searchData.dayFlight?.cityToName ?: "Accomodation",
            subtitle = "Hotels and hostels"
        )

        // Loading is checked first, so any error still held in state stays hidden while a search
        // runs.
        if (hotelsState.loading) {
            ProgressView(
                message = "Searching for hotels ...",
            )
        } else if (hotelsState.error?.isNotEmpty() == true) {
            ErrorView(
                message = hotelsState.error!!,
                onButtonClick = {
                    screenModel.onRetry()
                }
            )
        } else {
            // An empty list shows nothing below the toolbar; a search that finds none sets an error.
            if (hotelsState.hotels.isNotEmpty()) {
                HotelsListView(screenModel, hotelsState.hotels)
            }
        }
    }

    val uriHandler = LocalUriHandler.current

    // Keyed on Unit, this collector starts once when the composable enters composition and is not
    // restarted on recomposition; it is cancelled when the composable leaves.
    LaunchedEffect(Unit) {
        screenModel.urlToOpenInBrowser.collect() {
            uriHandler.openUri(it)
        }
    }
}

@Composable
fun HotelsListView(screenModel: HotelsScreenModel, hotels: List<Hotel>) {
    LazyColumn(
        contentPadding = PaddingValues(16.dp)
    ) {
        // No key is given, so rows are identified by their position in the list.
        items(hotels) { hotel ->
            HotelItemView(screenModel, hotel)
        }
    }
}

@Composable
fun HotelItemView(screenModel: HotelsScreenModel, hotel: Hotel) {
    Row(
        modifier = Modifier
            .padding(top = 8.dp, bottom = 8.dp)
            .clickable {
                screenModel.onHotelClick(hotel)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = hotel.name,
                style = LargeTextStyle(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = "${hotel.distance} km from city center",
                style = SmallTextStyle(),
            )
        }

        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = "${hotel.price?.roundToInt()} ${hotel.currency}",
                style = LargeTextStyle(LightTextColor())
            )
            Text(
                text = "Click to book",
                style = SmallTextStyle(),
                color = AccentColor()
            )
        }
    }
}
