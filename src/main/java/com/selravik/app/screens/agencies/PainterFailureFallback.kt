/*
 * Takes a progress value and returns a failed Result that wraps a new PainterFailure. Like the
 * error fallback, it does this inside a replaceable group with trace events that run only while
 * tracing is on.
 */
package com.selravik.app.screens.agencies

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.kamel.image.PainterFailure
import kotlin.jvm.functions.Function3

internal object PainterFailureFallback : Function3<Float, Composer, Int, Result<Nothing>> {
    override fun invoke(progress: Float, composer: Composer, changed: Int): Result<Nothing> {
        composer.startReplaceableGroup(-230807003)
        if (isTraceInProgress()) {
            traceEventStart(
                -230807003, changed, -1,
                "io.kamel.image.asyncPainterResource.<anonymous> (AsyncPainterResource.kt:120)"
            )
        }
        // Progress is ignored, so a value such as 0.5f gives the same failure as any other value.
        val result = Result.failure<Nothing>(PainterFailure())
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        // Closes the group opened at the top; the start and end calls must stay paired.
        composer.endReplaceableGroup()
        return result
    }
}
