/*
 * Builds the app's Material 3 look. SelravikAppTheme picks a dark or a light colour scheme from
 * the shared palette, based on the system setting, and passes it with the content to
 * MaterialTheme. LexendFontFamily builds three weights of a bundled font from the generated
 * compose resources. Both are composables, so they can only be called during composition.
 */
package com.selravik.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.selravik.app.screens.common.pink
import com.selravik.app.screens.common.purpleDark
import com.selravik.app.screens.common.purpleLight
import com.selravik.app.screens.common.yellow
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.Font
import selravik.shared.generated.resources.Res
import selravik.shared.generated.resources.lexend_medium
import selravik.shared.generated.resources.lexend_regular
import selravik.shared.generated.resources.lexend_semibold

/**
 * Material colours from screens/common/Colors.kt, following the system theme as its helpers do.
 */
@Composable
fun SelravikAppTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read again on each recomposition, so changing the system setting
    // swaps the scheme while the app runs. Only the roles listed below are set; darkColorScheme
    // and lightColorScheme keep their Material defaults for every other role.
    val colorScheme = if (isSystemInDarkTheme()) {
        darkColorScheme(
            primary = yellow,
            onPrimary = purpleDark,
            secondary = pink,
            background = purpleDark,
            onBackground = Color.White,
            surface = purpleDark,
            onSurface = Color.White,
        )
    } else {
        lightColorScheme(
            primary = pink,
            onPrimary = Color.White,
            secondary = purpleLight,
            background = Color.White,
            onBackground = purpleDark,
            surface = Color.White,
            onSurface = purpleDark,
        )
    }
    // Everything inside content reads these colours through MaterialTheme.colorScheme, so a role
    // left out above shows the Material default rather than a palette colour.
    MaterialTheme(colorScheme = colorScheme, content = content)
}

/**
 * The family is composable because the resource Font overload loads the font inside composition.
 * Only Normal, Medium and SemiBold are mapped, so any other requested weight is resolved by
 * Compose's font matching among these three.
 */
@OptIn(ExperimentalResourceApi::class)
@Composable
fun LexendFontFamily() = FontFamily(
    Font(Res.font.lexend_regular, FontWeight.Normal),
    Font(Res.font.lexend_medium, FontWeight.Medium),
    Font(Res.font.lexend_semibold, FontWeight.SemiBold),
)
