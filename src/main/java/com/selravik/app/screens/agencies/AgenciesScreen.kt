package com.selravik.app.screens.agencies

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.selravik.app.data.models.SearchData
import org.koin.core.parameter.parametersOf

class AgenciesScreen(private val searchData: SearchData) : Screen {
    @Composable
    override fun Content() {
        // parametersOf hands searchData to the Koin definition that builds AgenciesScreenModel for
        // this screen.
        val screenModel = koinScreenModel<AgenciesScreenModel> { parametersOf(searchData) }
        AgenciesScreenContent(screenModel, searchData)
    }
}
