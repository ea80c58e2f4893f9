/*
 * Takes a load error and returns a failed Result that wraps a new PainterFailure. The work sits
 * inside a replaceable group on the given composer, with trace events added only while tracing is
 * on.
 */
package com.selravik.app.screens.agencies

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.kamel.image.PainterFailure
import kotlin.jvm.functions.Function3

internal object PainterErrorFallback : Function3<Throwable, Composer, Int, Result<Nothing>> {
    override fun invoke(error: Throwable, composer: Composer, changed: Int): Result<Nothing> {
        // The same integer keys both this group and the trace event below.
        composer.startReplaceableGroup(1211743426)
        if (isTraceInProgress()) {
            traceEventStart(
                1211743426, changed, -1,
                "io.kamel.image.asyncPainterResource.<anonymous> (AsyncPainterResource.kt:121)"
            )
        }
        // The incoming error is not attached, so callers see only a fresh PainterFailure.
        val result = Result.failure<Nothing>(PainterFailure())
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        // Must follow the start call on every path, or the composer's group nesting falls out of
        // balance.
        composer.endReplaceableGroup()
        return result
    }
}
