package com.selravik.app.screens.hotels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selravik.app.data.models.Hotel
import com.selravik.app.data.models.SearchData
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.LargeTextStyle
import com.selravik.app.screens.common.LightTextColor
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.Toolbar
import kotlin.math.roundToInt

@Composable
fun HotelsScreenContent(screenModel: HotelsScreenModel, searchData: SearchData) {
    val hotelsState by screenModel.hotelsState.collectAsState()

    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Toolbar(
            topText = searchData.dayFlight?.cityToName ?: "Accomodation",
            bottomText = "Hotels and hostels"
        )

        // Loading takes precedence: a stale error is hidden while a retry runs.
        if (hotelsState.loading) {
            ProgressView(
                topText = "Searching for hotels ...",
            )
        } else if (hotelsState.error?.isNotEmpty() == true) {
            ErrorView(
                errorMessage = hotelsState.error!!,
                onRetryClick = {
                    screenModel.onRetry()
                }
            )
        } else {
            // An empty result shows nothing below the toolbar.
            if (hotelsState.hotels.isNotEmpty()) {
                HotelsListView(screenModel, hotelsState.hotels)
            }
        }
    }

    // Read here because composition locals can only be read during composition, not inside the
    // effect's coroutine.
    val uriHandler = LocalUriHandler.current

    // Keyed on Unit, so collection starts once when this screen enters composition and is not
    // restarted on recomposition. Each URL the model emits is opened in the browser.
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
            // The price is rounded to a whole number, e.g. 84.6 shows as 85.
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
