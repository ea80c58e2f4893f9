@file:JvmName("MainActivityKt")

package com.selravik.app.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.selravik.app.App
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun StatusBarColor(color: Color) {
    val systemUiController = rememberSystemUiController()

    // SideEffect runs after each successful composition, so the bar color is applied only once a
    // frame commits.
    SideEffect {
        systemUiController.setSystemBarsColor(color)
    }
}

@Preview
@Composable
fun DefaultPreview() {
    App()
}
