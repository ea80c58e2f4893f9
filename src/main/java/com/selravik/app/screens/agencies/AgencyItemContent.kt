package com.selravik.app.screens.agencies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.selravik.app.data.models.Agency
import kotlin.jvm.functions.Function4

internal class AgencyItemContent(
    private val items: List<Any?>,
    private val screenModel: AgenciesScreenModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Fill in the changed flags for scope and index when the caller left them open
        var dirty = changed
        // Bits 0xe carry the scope state: 4 changed, 2 unchanged, 0 unknown, so the composer
        // decides.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // 146 is 2 + 16 + 128: scope, index and the rest all unchanged. Only then may the item be
        // skipped.
        if ((dirty and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // Throws if the item at index is not an Agency or index is outside items.
            AgencyItemView(items[index] as Agency, screenModel, composer, 64)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
