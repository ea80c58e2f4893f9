/*
 * Keeps composable lambdas as single stored values, so the common components can pass the same
 * back-arrow icon and Retry label each time instead of creating new lambdas at every call site.
 */
package com.selravik.app.screens.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletons {
    // Shared composable lambdas used by the common components.
    @Suppress("ktlint:standard:property-naming")
    object Components {
        /**
         * Tint stays white whatever the system theme, unlike the theme-aware colors.
         */
        internal val backIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
                tint = Color.White,
            )
        }

        /**
         * The RowScope receiver matches a Material3 button's content slot, so this can only be
         * invoked inside a row-like scope.
         */
        internal val retryText: @Composable RowScope.() -> Unit = { Text("Retry") }
    }
}
