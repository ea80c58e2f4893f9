/*
 * Collects a flow of URI strings and hands each one, in emission order, to the Compose UriHandler
 * to open.
 */
package com.selravik.app.screens.agencies

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.flow.FlowCollector

internal class OpenUriCollector<T>(
    private val uriHandler: UriHandler
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        uriHandler.openUri(value)
    }
}
