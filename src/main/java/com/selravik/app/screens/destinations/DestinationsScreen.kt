package com.selravik.app.screens.destinations

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel

class DestinationsScreen : Screen {

    @Composable
    override fun Content() {
        // Resolved through Koin and kept by Voyager for this screen, so state survives
        // recomposition.
        val screenModel = koinScreenModel<DestinationsScreenModel>()
        DestinationsScreenContent(screenModel)
    }
}
