/*
 * Renders the round-trip price calendar for a route. The Voyager screen wraps a toolbar around
 * CalendarView. CalendarView asks the injected CalendarViewModel to load data, then draws a
 * loading, error or list state from its calendarState flow. Each day row shows the outbound price,
 * the date and the inbound price. Tapping a price calls the view model, which emits new search
 * data that navigateCollector turns into a push of TimetableScreen. Toast messages from the view
 * model reach a Toaster through toastCollector.
 */
package com.selravik.app.screens.calendar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.selravik.app.data.models.SearchData
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.selravik.app.data.models.Day
import com.selravik.app.data.models.DayFlight
import com.selravik.app.di.API_URL_PROPERTY
import com.selravik.app.di.DEFAULT_API_URL
import com.selravik.app.extensions.formatDate
import com.selravik.app.extensions.getCurrencySymbol
import com.selravik.app.extensions.getWeekday
import com.selravik.app.extensions.isWeekend
import com.selravik.app.screens.common.AccentColor
import com.selravik.app.screens.common.DarkTextColor
import com.selravik.app.screens.common.DirectFlightIndicator
import com.selravik.app.screens.common.ErrorView
import com.selravik.app.screens.common.inputBackground
import com.selravik.app.screens.common.LightTextColor
import com.selravik.app.screens.common.MediumTextStyle
import com.selravik.app.screens.common.ProgressView
import com.selravik.app.screens.common.SmallTextStyle
import com.selravik.app.screens.common.Toolbar
import com.selravik.app.screens.timetable.TimetableScreen
import com.dokar.sonner.Toaster
import com.dokar.sonner.ToasterState
import com.dokar.sonner.rememberToasterState
import io.kamel.core.Resource
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.ktor.http.Url
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt
import org.koin.compose.koinInject

class CalendarScreen(private val searchData: SearchData) : Screen {

    @Composable
    override fun Content() {
        CalendarScreenContent(searchData)
    }


}

@Composable
fun CalendarScreenContent(searchData: SearchData) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle names the route there and back from the Name fields: the from city, the to
        // city, then the from city again.
        Toolbar(
            title = "Calendar",
            subtitle = searchData.destination.cityFromName + " - " +
                    searchData.destination.cityToName + " - " +
                    searchData.destination.cityFromName
        )
        // The header image is turned off here, while CalendarView shows it by default.
        CalendarView(searchData = searchData, showImage = false)
    }
}

@Composable
fun CalendarView(
    searchData: SearchData,
    showImage: Boolean = true,
    screenModel: CalendarViewModel = koinInject()
) {
    val navigator = LocalNavigator.currentOrThrow
    // This runs on every recomposition, but init only starts a fetch on its first call or when
    // searchData differs from the data it holds, so recomposing with the same data does not
    // reload.
    screenModel.init(searchData)
    val selravikState = screenModel.calendarState.collectAsState()

    // Header image of the destination city
    val imageResource = asyncPainterResource(
        data = Url("${System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)}/calendar/image?city_code=${searchData.destination.cityTo}&image_size=1080x1080")
    )

    // Branches are checked in order, so loading wins over error and error wins over data. When
    // none applies, as with a loaded but empty calendar, nothing is drawn here.
    when {
        selravikState.value.loading -> {
            ProgressView("Loading calendar ...")
        }
        !selravikState.value.error.isNullOrEmpty() -> {
            // The !! holds because this branch only runs for a non-null, non-empty error. Retry
            // fetches again with the view model's current search data.
            ErrorView(selravikState.value.error!!) {
                screenModel.onRetry()
            }
        }
        selravikState.value.calendar.isNotEmpty() -> {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The image is the first list item, so it scrolls away with the days rather than
                // staying fixed.
                if (showImage) {
                    item {
                        calendarImage(imageResource)
                    }
                }
                item {
                    calendarHeader(searchData)
                }
                // One DayItemView is drawn per day, in the order the service returned them.
                items(screenModel.calendarState.value.calendar) { day ->
                    DayItemView(screenModel = screenModel, day = day)
                }
            }
        }
    }

    val toaster = rememberToasterState()
    // Keyed on Unit, this collector starts once when the composable enters composition and is
    // cancelled when it leaves. It is not restarted on recomposition.
    LaunchedEffect(Unit) {
        screenModel.toast.collect(toastCollector(toaster))
    }
    Toaster(state = toaster)

    LaunchedEffect(Unit) {
        // Same lifetime as the toast collector; each search data the view model emits pushes a
        // TimetableScreen onto the navigator.
        screenModel.navigateToNextScreen.collect(navigateCollector(navigator))
    }
}

@Composable
fun DayItemView(screenModel: CalendarViewModel, day: Day) {
    // Columns are weighted 1:2:1 (outbound price, date, inbound price), matching calendarHeader so
    // the labels line up with the values.
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // A day with no outbound flight leaves this box empty, but its weight still holds the
            // column's width.
            day.outbound?.let {
                PriceView(it, screenModel, Alignment.Start)
            }
        }

        Column(
            modifier = Modifier.weight(2f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = day.departureDate.formatDate(),
                style = MediumTextStyle(DarkTextColor())
            )
            // The weekday label turns the accent color on weekend dates and uses the light text
            // color otherwise.
            Text(
                text = day.departureDate.getWeekday(),
                color = if (day.departureDate.isWeekend()) AccentColor() else LightTextColor(),
                style = SmallTextStyle()
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // This is the inbound price. The End alignment puts the direct-flight mark before the
            // price in PriceView.
            day.inbound?.let {
                PriceView(it, screenModel, Alignment.End)
            }
        }

    }
}

@Composable
fun PriceView(dayFlight: DayFlight, screenModel: CalendarViewModel, alignment: Alignment.Horizontal) {
    // Clip comes before background so the fill gets the rounded corners. Clickable comes before
    // padding so the padded area is also tappable.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(inputBackground)
            .clickable { screenModel.onDayFlightClick(dayFlight) }
            .padding(start = 8.dp, end = 8.dp, top = 4.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = alignment
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The direct-flight indicator sits on the side facing the date column: before the
            // price for inbound (End) and after it for outbound (Start).
            if (dayFlight.stops == 0 && alignment == Alignment.End) {
                DirectFlightIndicator(Modifier.padding(end = 4.dp))
            }
            // The price is rounded to whole units; for example, 123.6 prints as 124 followed by
            // the currency symbol, or as 124 alone when currency is null. The accent color marks
            // prices the view model flagged as cheap.
            Text(
                text = "${dayFlight.price.roundToInt()}${dayFlight.currency?.getCurrencySymbol() ?: ""}",
                color = if (dayFlight.isCheap) AccentColor() else DarkTextColor(),
                style = MediumTextStyle()
            )
            if (dayFlight.stops == 0 && alignment == Alignment.Start) {
                DirectFlightIndicator(Modifier.padding(start = 4.dp))
            }
        }
        // An absent departure time renders as empty text.
        Text(
            text = dayFlight.departureTime ?: "",
            style = SmallTextStyle()
        )
    }
}

/**
 * The destination city's picture above the calendar.
 */
@Composable
fun calendarImage(imageResource: Resource<Painter>) {
    // Crop scales the picture to fill the full width at 200dp height and cuts off whatever
    // overflows.
    KamelImage(
        resource = imageResource,
        contentDescription = "Destination",
        modifier = Modifier.fillMaxWidth().height(200.dp),
        contentScale = ContentScale.Crop,
    )
}

/**
 * The header row above the days, laid out as DayItemView: outbound | date | inbound at 1:2:1.
 */
@Composable
fun calendarHeader(searchData: SearchData) {
    val destination = searchData.destination
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The left label is the outbound direction, cityFrom to cityTo, and the right label
        // reverses it for inbound. Both use the cityFrom and cityTo fields, while the toolbar uses
        // the Name fields.
        Text(
            text = "${destination.cityFrom} - ${destination.cityTo}",
            style = SmallTextStyle(),
            modifier = Modifier.weight(1f)
        )
        Text(
            text = "Date",
            style = SmallTextStyle(),
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(2f)
        )
        Text(
            text = "${destination.cityTo} - ${destination.cityFrom}",
            style = SmallTextStyle(),
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Shows each emitted message as a toast.
 */
fun toastCollector(toaster: ToasterState) = FlowCollector<String> { message ->
    toaster.show(message, Short.MAX_VALUE.toLong())
}

/**
 * Opens the timetable of each emitted day flight.
 */
fun navigateCollector(navigator: Navigator) = FlowCollector<SearchData> { searchData ->
    navigator.push(TimetableScreen(searchData))
}
