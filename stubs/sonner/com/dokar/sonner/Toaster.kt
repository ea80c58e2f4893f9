// Stand-in for the Sonner toast library (com.dokar.sonner), which no registry serves; compiled with
// the app. It holds only the members that the app calls: a shown message stays on screen, in a popup
// at the bottom, for its duration in milliseconds.
package com.dokar.sonner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import kotlinx.coroutines.delay

class ToasterState {
    internal var toast by mutableStateOf<Toast?>(null)

    fun show(message: String, duration: Long) {
        // A new show replaces any toast still on screen, so this stub only ever shows one, whereas
        // Sonner keeps several toasts and stacks them.
        toast = Toast(message, duration)
    }
}

internal class Toast(val message: String, val duration: Long)

@Composable
fun rememberToasterState(): ToasterState = remember { ToasterState() }

@Composable
fun Toaster(state: ToasterState) {
    val toast = state.toast ?: return
    LaunchedEffect(toast) {
        delay(toast.duration)
        if (state.toast === toast) state.toast = null
    }
    Popup(alignment = Alignment.BottomCenter) {
        Text(
            text = toast.message,
            color = Color.White,
            modifier = Modifier
                .padding(24.dp)
                .background(Color(0xE6222222), RoundedCornerShape(8.dp))
                .padding(12.dp)
        )
    }
}
