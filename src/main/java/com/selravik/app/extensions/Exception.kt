/*
 * Turns an exception into a short user-facing message, picked by the exception's type and, for
 * HTTP failures, by the response status description.
 */
package com.selravik.app.extensions

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException

import java.io.IOException

val Exception.humanReadableMessage: String
    get() {
        // Branches are tried top to bottom, so the three specific Ktor response exceptions match
        // before the general ResponseException branch; anything else falls back to the exception's
        // own message.
        return when (val exception = this) {
            is IOException -> "Network error: Please check your internet connection."
            is ClientRequestException -> {
                "Client error: ${exception.response.status.description}"
            }
            is ServerResponseException -> {
                "Server error: ${exception.response.status.description}"
            }
            is RedirectResponseException -> {
                "Redirect error: ${exception.response.status.description}"
            }
            is ResponseException -> {
                "HTTP error: ${exception.response.status.description}"
            }
            else -> {
                "An unexpected error occurred: ${exception.message}"
            }
        }
    }
