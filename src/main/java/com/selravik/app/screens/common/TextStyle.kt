/*
 * Builds the app's text styles on the Lexend font family, stepping size and weight up from small
 * to large. Default colors come from the theme-aware color helpers, so each style follows the
 * system dark setting. The functions must be composable because those helpers are.
 */
package com.selravik.app.screens.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selravik.app.LexendFontFamily

@Composable
fun SmallTextStyle() = TextStyle(
    color = LightTextColor(),
    fontSize = 16.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = LexendFontFamily(),
)

/**
 * A caller can override the color; the default is evaluated during composition on each call.
 */
@Composable
fun MediumTextStyle(color: Color = LightTextColor()) = TextStyle(
    color = color,
    fontSize = 20.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = LexendFontFamily(),
)

@Composable
fun LargeTextStyle(color: Color = DarkTextColor()) = TextStyle(
    color = color,
    fontSize = 24.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = LexendFontFamily(),
)

/**
 * Same size and weight as the large style, but always uses the accent color with no override.
 */
@Composable
fun AccentTextStyle() = TextStyle(
    color = AccentColor(),
    fontSize = 24.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = LexendFontFamily(),
)
