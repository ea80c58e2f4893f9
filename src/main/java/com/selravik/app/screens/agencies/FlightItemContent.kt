package com.selravik.app.screens.agencies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selravik.app.data.models.Flight
import kotlin.jvm.functions.Function4

internal class FlightItemContent(
    private val items: List<Any?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Fill in the changed flags for scope and index when the caller left them open
        var dirty = changed
        // Zero in bits 0xe means the scope state is unknown, so the composer is asked.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // Same for the index in bits 0x70: 32 means changed, 16 unchanged.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when the masked flags equal 146, meaning scope, index and the rest are
        // unchanged.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The cast throws unless the item at index is a Flight.
            FlightItemView(items[index] as Flight, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
