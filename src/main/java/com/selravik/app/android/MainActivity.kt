/*
 * Hosts the Compose UI: on creation the activity sets its content so that the system bars are
 * tinted first and then App is drawn, while the preview draws App alone without the bar tint.
 */
package com.selravik.app.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.selravik.app.App
import com.selravik.app.screens.common.colorStatusbarBackground
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.google.accompanist.systemuicontroller.rememberSystemUiController

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            StatusBarColor(colorStatusbarBackground)
            App()
        }
    }
}

@Composable
fun StatusBarColor(color: Color) {
    val systemUiController = rememberSystemUiController()

    // SideEffect runs after each successful composition, so the bar color is applied again
    // whenever StatusBarColor recomposes with a new color.
    SideEffect {
        systemUiController.setSystemBarsColor(color)
    }
}

@Preview
@Composable
fun DefaultPreview() {
    App()
}
