/*
 * Provides shared Compose building blocks for screens: a toolbar whose back arrow pops the current
 * Voyager screen, full-screen loading and error states, and a small accent dot marker. None of
 * them keeps state of its own. Text styles and colors come from helpers such as LargeTextStyle,
 * SmallTextStyle, AccentColor and lightWhite. Only the toolbar depends on being composed under a
 * Voyager Navigator.
 */
package com.selravik.app.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

@Composable
fun Toolbar(
    title: String,
    subtitle: String? = null,
) {
    // currentOrThrow throws when no Navigator is provided in the composition, so Toolbar can only
    // be placed inside a Voyager Navigator's content.
    val navigator = LocalNavigator.currentOrThrow

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(colorToolbarBackground),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tapping the arrow pops the top screen off the navigator's stack, returning to whatever
        // screen was pushed before it.
        IconButton(
            onClick = {
                navigator.pop()
            }) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                tint = Color.White,
                contentDescription = null,
            )
        }
        Column(
            Modifier.padding(bottom = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color.White,
                style = LargeTextStyle(),
            )
            // Both null and an empty string skip the subtitle line, leaving the title alone in the
            // column. A long subtitle is cut to one line ending in an ellipsis.
            if (!subtitle.isNullOrEmpty()) {
                Text(
                    text = subtitle,
                    color = lightWhite,
                    style = SmallTextStyle(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}

@Composable
fun ProgressView(
    message: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxSize is added after it, so the spinner and
    // message stay centered in all the space the caller allows.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                color = AccentColor()
            )
            Spacer(
                modifier = Modifier
                    .height(32.dp)
            )
            Text(
                text = message,
                style = SmallTextStyle(),
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
fun ErrorView(message: String, onButtonClick: () -> Unit) {
    // Unlike ProgressView, this takes no modifier and always fills the whole space its parent
    // offers.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                style = SmallTextStyle(),
                textAlign = TextAlign.Center
            )
            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )
            // The button only forwards the tap to onButtonClick, so any reload or retry logic
            // belongs to the caller.
            Button(onClick = { onButtonClick() }) {
                Text("Try again")
            }
        }
    }
}

@Composable
fun DirectFlightIndicator(modifier: Modifier) {
    // Renders a single middle-dot character in the accent text style, and the caller's modifier
    // decides where it sits.
    Text(
        modifier = modifier,
        text = "·",
        style = AccentTextStyle(),
    )
}
