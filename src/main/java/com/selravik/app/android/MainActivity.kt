package com.selravik.app.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.selravik.app.App
import com.selravik.app.screens.common.colorStatusbarBackground

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Set inside the composition, the status bar color is reapplied whenever this content
            // recomposes.
            StatusBarColor(colorStatusbarBackground)
            App()
        }
    }
}
