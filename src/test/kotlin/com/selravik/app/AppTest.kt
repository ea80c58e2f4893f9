package com.selravik.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.selravik.app.android.MainActivity
import com.selravik.app.di.API_URL_PROPERTY
import com.selravik.stub.FlightApiStub
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the manifest names it (SelravikApp, MainActivity) against the stub API of
 * stubs/, started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    init {
        System.setProperty(API_URL_PROPERTY, apiUrl)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stopApp() {
        org.koin.core.context.stopKoin()
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Draws what the screen shows into a PNG file and returns it. */
    fun screenshot(name: String): File {
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        val apiUrl: String by lazy {
            "http://127.0.0.1:" + FlightApiStub.load(File("stubs/api/data.json")).start().address.port
        }
    }
}
