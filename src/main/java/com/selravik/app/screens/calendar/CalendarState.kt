/*
 * Immutable snapshot of the calendar screen: loading flag, fetched days, or error text.
 */
package com.selravik.app.screens.calendar

import com.selravik.app.data.models.Day

data class CalendarState(
    val loading: Boolean = false,
    val calendar: List<Day> = emptyList(),
    val error: String? = null
)
