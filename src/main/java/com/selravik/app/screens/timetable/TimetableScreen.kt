package com.selravik.app.screens.timetable

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.selravik.app.data.models.SearchData
import org.koin.core.parameter.parametersOf

class TimetableScreen(private val searchData: SearchData) : Screen {

    @Composable
    override fun Content() {
        // Screen-scoped model; parametersOf hands this screen's searchData to the model's
        // constructor.
        val viewModel: TimetableScreenModel = koinScreenModel { parametersOf(searchData) }

        TimetableScreenContent(searchData, viewModel)
    }
}
