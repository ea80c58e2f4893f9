/*
 * Immutable snapshot of the loading flag, loaded times and error message.
 */
package com.selravik.app.screens.timetable

import com.selravik.app.data.models.Time

data class TimetableState(
    val loading: Boolean = false,
    val timetable: List<Time> = emptyList(),
    val error: String? = null,
)
