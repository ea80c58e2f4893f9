/*
 * Smoke test that the app starts on the destinations screen with the origin and countries loaded,
 * saving a screenshot under target/screenshots.
 */
package com.selravik.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class LaunchTest : AppTest() {
    /** The README's start: the destinations screen with its two fields. */
    @Test
    fun startsOnDestinationsScreen() {
        compose.onNodeWithText("Where from").assertIsDisplayed()
        compose.onNodeWithText("Where to").assertIsDisplayed()
        waitForText("Riga")
        waitForText("Germany", substring = true)
        println("Screenshot: " + screenshot("start"))
    }
}
