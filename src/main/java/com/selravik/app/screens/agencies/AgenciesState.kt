/*
 * Immutable snapshot of the agencies screen: its loading flags, the agencies found and an optional
 * error message.
 */
package com.selravik.app.screens.agencies

import com.selravik.app.data.models.Agency

data class AgenciesState(
    val loading: Boolean = false,
    val loadingRemainingAgencies: Boolean = false,
    val agencies: List<Agency> = emptyList(),
    val error: String? = null
)
