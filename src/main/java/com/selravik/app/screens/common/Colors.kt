/*
 * Defines the app's fixed palette and composable helpers that pick a light- or dark-theme variant
 * of text, accent and line colors by reading the system dark-theme setting each time they are
 * composed.
 */
package com.selravik.app.screens.common

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val purpleDark = Color(0xFF33196B)
val purpleLight = Color(0xFF645290)
val pink = Color(0xFFF93572)
/**
 * Alpha byte B3 leaves this white about 70% opaque.
 */
val lightWhite = Color(0xB3FFFFFF)
val yellow = Color(0xFFFFD335)
val colorStatusbarBackground = purpleDark
val colorToolbarBackground = purpleLight
/**
 * Alpha byte 33 makes this fill about 20% opaque.
 */
val inputBackground = Color(0x33645290)

// Helper functions to get colors based on theme
@Composable
fun DarkTextColor(): Color {
    return if (isSystemInDarkTheme()) Color.White else purpleDark
}

@Composable
fun LightTextColor(): Color {
    return if (isSystemInDarkTheme()) lightWhite else purpleLight
}

@Composable
fun AccentColor(): Color {
    return if (isSystemInDarkTheme()) yellow else pink
}

@Composable
fun LineColor(): Color {
    // Light theme reuses the translucent input fill as the line color.
    return if (isSystemInDarkTheme()) lightWhite else inputBackground
}
