package com.selravik.app.screens.agencies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selravik.app.data.models.SearchData
import kotlin.jvm.functions.Function3

/**
 * Shows one hotel row for the captured searchData; the lazy scope is never read.
 */
internal class FlightsHotelItem(
    private val searchData: SearchData
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition: skip this item
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events wrap only the item view and are never emitted on the skip path.
            if (isTraceInProgress()) {
                traceEventStart(
                    -493834063, changed, -1,
                    "com.selravik.app.screens.agencies.FlightsListView.<anonymous>.<anonymous> (AgenciesScreen.kt:105)"
                )
            }
            HotelItemView(searchData, composer, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
