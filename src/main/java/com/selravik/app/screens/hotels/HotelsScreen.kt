package com.selravik.app.screens.hotels

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.selravik.app.data.models.SearchData
import org.koin.core.parameter.parametersOf

class HotelsScreen(
    private val searchData: SearchData
) : Screen {

    @Composable
    override fun Content() {
        // Voyager keeps one model per screen instance, so these parameters apply only on first
        // creation.
        val screenModel = koinScreenModel<HotelsScreenModel> {
            parametersOf(searchData)
        }
        HotelsScreenContent(screenModel, searchData)
    }
}
