/*
 * Shows the flights found for one day as a tappable list. The screen gets its model from Koin,
 * built for this search. The content observes the model's state and shows a progress view, an
 * error with retry, or the list of times. Each row shows the first airline's logo, the departure
 * time, the arrival time or duration, the price and the stops. Tapping a row asks the model to
 * navigate, and the content collects the model's navigation events to push the agencies screen.
 */
package com.selravik.app.screens.timetable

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
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.selravik.app.data.models.Time
import com.selravik.app.extensions.formatDate
import com.selravik.app.screens.agencies.AgenciesScreen
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.AccentTextStyle
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.LargeTextStyle
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.Toolbar
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.ktor.http.Url
import kotlin.math.roundToInt

class TimetableScreen(private val searchData: SearchData) : Screen {

    @Composable
    override fun Content() {
        // The search data is passed to Koin as a parameter, so the model is constructed for this
        // search and is kept for this screen across recompositions.
        val screenModel: TimetableScreenModel = koinScreenModel { parametersOf(searchData) }

        TimetableScreenContent(searchData, screenModel)
    }
}

@Composable
fun TimetableScreenContent(searchData: SearchData, screenModel: TimetableScreenModel) {
    val navigator: Navigator = LocalNavigator.currentOrThrow

    Column {
        val data = searchData.dayFlight
        // The title falls back to "Timetable" when there is no day flight or no departure date.
        val title = data?.departureDate?.formatDate() ?: "Timetable"
        Toolbar(title, "${data?.cityFromName} - ${data?.cityToName}")

        val state by screenModel.timetableState.collectAsState()
        // The order of checks matters: loading wins over an error, and an error wins over data.
        // With an empty timetable and no error, only the toolbar is shown.
        if (state.loading) {
            ProgressView("Loading timetable ...")
        } else if (!state.error.isNullOrEmpty()) {
            // The non-null assertion holds because this branch is reached only when the error is
            // non-empty.
            ErrorView(state.error!!) {
                screenModel.onRetry()
            }
        } else if (state.timetable.isNotEmpty()) {
            TimetableView(screenModel)
        }
    }

    // The Unit key starts the collection once, and it runs for as long as this content stays
    // composed. The flow has no replay, so an event emitted while nothing is collecting is lost.
    LaunchedEffect(Unit) {
        screenModel.navigateToNextScreen.collect {
            navigator.push(AgenciesScreen(it))
        }
    }
}

@Composable
fun TimetableView(screenModel: TimetableScreenModel) {
    LazyColumn(
        contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
    ) {
        // There is one row per Time, keyed by list position because no key is given.
        items(screenModel.timetableState.value.timetable) { timeItem ->
            TimeItemView(screenModel, timeItem)
        }
    }
}

@Composable
fun TimeItemView(
    screenModel: TimetableScreenModel,
    time: Time
) {
    Row(
        modifier = Modifier
            .clickable {
                screenModel.onTimeClick(time)
            }
            .padding(start = 16.dp, end = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        KamelImage(
            resource = asyncPainterResource(Url(time.airlines?.first()?.logoUrl ?: "")),
            contentDescription = "Airline logo",
            modifier = Modifier
                .width(96.dp)
                .height(64.dp)
                .padding(8.dp),
            contentScale = ContentScale.Inside,
            onLoading = { CircularProgressIndicator() },
        )

        val stops = time.stops
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp)
        ) {
            Text(time.departureTime, style = LargeTextStyle())
            val duration = time.duration
            // Direct flights, or times without a known duration, show the arrival time. Otherwise
            // the duration in minutes is split into hours and minutes, for example 135 becomes "2h
            // 15m".
            if (stops == 0 || duration == null) {
                Text("🛬 ${time.arrivalTime}", style = SmallTextStyle())
            } else {
                Text("⏳ ${duration / 60}h ${duration % 60}m", style = SmallTextStyle())
            }
        }

        Column(horizontalAlignment = Alignment.End) {
            // The price is rounded to the nearest whole number, for example 149.6 becomes "150"
            // followed by the currency. Cheap prices use the accent style.
            val priceText = "${time.price.roundToInt()} ${time.currency}"
            Text(priceText, style = if (time.isCheap) AccentTextStyle() else LargeTextStyle())
            // Zero stops shows "Direct" in the accent colour. One stop names the arrival city of
            // the first flight leg. Any other value shows the count.
            when (stops) {
                0 -> {
                    Text("Direct", style = SmallTextStyle(), color = AccentColor())
                }
                1 -> {
                    Text("via ${time.flights?.first()?.cityToName}", style = SmallTextStyle())
                }
                else -> {
                    Text("${time.stops} stops", style = SmallTextStyle())
                }
            }
        }
    }
}
