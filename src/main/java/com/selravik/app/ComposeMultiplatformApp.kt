/*
 * Builds the app's root composable: it sets up Napier logging, fills the window with a
 * status-bar-coloured Box inset by the safe-drawing area, applies the app theme and a Surface, and
 * starts a Voyager Navigator at DestinationsScreen.
 */
package com.selravik.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.transitions.SlideTransition
import com.selravik.app.screens.common.colorStatusbarBackground
import com.selravik.app.screens.destinations.DestinationsScreen
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier

@Composable
fun App() {
    Napier.takeLogarithm()
    // Installs a debug log sink; since it sits in the composable body, it runs each time App is
    // composed.
    Napier.base(DebugAntilog())
    // Background comes before the inset padding, so the status-bar colour also fills the
    // system-bar areas left outside the content.
    Box(
        modifier =
            Modifier.fillMaxSize()
                .background(colorStatusbarBackground)
                .windowInsetsPadding(WindowInsets.safeDrawing)
    ) {
        SelravikAppTheme {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                // Navigator holds the screen stack, and SlideTransition animates moving between
                // its screens.
                Navigator(DestinationsScreen()) { navigator -> SlideTransition(navigator) }
            }
        }
    }
}
