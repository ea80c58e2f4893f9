package com.selravik.app.screens.calendar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.selravik.app.data.models.SearchData

/**
 * Holds the search parameters and passes them unchanged to the content.
 */
class CalendarScreen(private val searchData: SearchData) : Screen {

    @Composable
    override fun Content() {
        CalendarScreenContent(searchData)
    }


}
