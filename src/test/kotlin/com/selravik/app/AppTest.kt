/*
 * Base class for Robolectric UI tests that run the whole app. Before each test, a rule starts
 * androidx startup, rebinds the Koin compose locals and runs beforeStart. The compose rule then
 * launches MainActivity, and afterwards Koin is stopped. The helpers wait on the semantics tree,
 * type into fields, read stored locations through Koin and save screenshots. Every request goes to
 * one FlightApiStub server, started lazily by the companion and shared by all tests in the JVM;
 * its url reaches the app through API_URL_PROPERTY.
 */
package com.selravik.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import com.selravik.app.android.MainActivity
import com.selravik.app.data.db.LocationsDataSource
import com.selravik.app.di.API_URL_PROPERTY
import com.selravik.stub.FlightApiStub
import java.io.File
import java.net.ServerSocket
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as the manifest names it (SelravikApp, MainActivity) against the stub API of
 * stubs/, started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    /**
     * This runs when each test instance is constructed, before any rule. It therefore undoes a
     * closeApi left by an earlier test, and reading apiUrl here starts the server the first time.
     */
    init {
        System.setProperty(API_URL_PROPERTY, apiUrl)
    }

    /** Runs before the activity starts, with the app and its Koin already up. */
    open fun beforeStart() {}

    /**
     * order = 0 makes this the outer rule around the compose rule. Its before runs ahead of the
     * activity launch, and its after runs once the activity has been torn down.
     */
    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            // Android creates the manifest's content providers at start; Robolectric leaves them.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.selravik.app.android.androidx-startup")
            // This has to happen before the activity's first composition, or composables would
            // resolve objects from the Koin of an earlier test.
            readCurrentKoinInCompose()
            beforeStart()
        }

        override fun after() {
            // Clears the global Koin, so the next test's app start in this process begins with no
            // Koin running.
            stopKoin()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves from the current global Koin, so it works only between the app's start and
     * stopKoin.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Waits for the condition, letting the main thread run what the app posts meanwhile. */
    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(15_000) {
        // waitForIdle lets pending recompositions and main-thread work finish before each check.
        // The whole wait fails with a timeout after 15 s.
        compose.waitForIdle()
        condition()
    }

    fun waitForText(text: String, substring: Boolean = false) = waitUntil {
        // fetchSemanticsNodes returns an empty list instead of failing, so a missing node keeps
        // the wait going. With substring set, part of a node's text is enough to match.
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Replaces the text of the field with that label. */
    fun type(field: String, text: String) = compose.onNodeWithText(field).run {
        // Clearing first makes typing replace the field's text instead of appending to it. The
        // field is found by its visible label, which must match exactly one node.
        performTextClearance()
        performTextInput(text)
    }

    fun storedCodes(inputType: String) =
        koin<LocationsDataSource>().getAllLocationsByInputType(inputType).map { it.code }

    /** Points the app at a loopback port that nothing listens on, so each request fails. */
    fun closeApi() {
        // ServerSocket(0) takes a free port, and use closes the socket at once, leaving that port
        // with no listener when the app next connects.
        System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
    }

    /** The url of the last ACTION_VIEW intent that the activity started. */
    fun openedUrl() = shadowOf(compose.activity).nextStartedActivity?.dataString

    /** From the start: Germany, then Berlin, to the calendar screen with its days. */
    fun openCalendar() {
        waitForText("Germany", substring = true)
        compose.onNodeWithText("Germany", substring = true).performClick()
        waitForText("Berlin")
        compose.onNodeWithText("Berlin").performClick()
        waitForText("Calendar")
        waitForText("March 5")
    }

    /**
     * Takes the first node with the Button role in tree order; callers rely on that being the
     * calendar screen's back arrow.
     */
    fun backArrow() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[0]

    /** Draws what the screen shows into a PNG file and returns it. */
    fun screenshot(name: String): File {
        val view = compose.activity.window.decorView
        // The bitmap matches the decor view's laid-out size. The drawn pixels are real only
        // because the class sets GraphicsMode NATIVE.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the JVM's working directory; mkdirs creates the folders the
        // first time.
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Each test starts the app, and so Koin, anew in the same process; koin-compose keeps the first
     * Koin that it meets as the default of its composition locals, so they are made to read the
     * current one again.
     */
    @OptIn(KoinInternalApi::class)
    private fun readCurrentKoinInCompose() {
        // defaultValueHolder is a private field of Compose's CompositionLocal, reached by
        // reflection, so this depends on the runtime's internal layout.
        val holderField = CompositionLocal::class.java.getDeclaredField("defaultValueHolder")
        holderField.isAccessible = true
        val defaults = mapOf<CompositionLocal<*>, () -> Any>(
            LocalKoinApplication to { GlobalContext.get() },
            LocalKoinScope to { GlobalContext.get().scopeRegistry.rootScope },
        )
        for ((local, value) in defaults) {
            val holder = holderField.get(local)
            // current$delegate is the backing field of a by-lazy property in the holder. Setting a
            // fresh lazy makes the next read ask GlobalContext again, which returns this test's
            // Koin.
            holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }.set(holder, lazy(value))
        }
    }

    companion object {
        /**
         * Kept lazy in the companion, so the server starts once per JVM on the first read and
         * every test class shares it. It is never stopped.
         */
        val apiUrl: String by lazy {
            "http://127.0.0.1:" + FlightApiStub.load(File("stubs/api/data.json")).start().address.port
        }
    }
}
