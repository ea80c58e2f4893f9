/*
 * Koin module for network and storage: a single Ktor HttpClient with JSON content negotiation,
 * whose base url comes from a system property; the SelravikService built on that client; a
 * LocationsDataSource; and Settings backed by private SharedPreferences.
 */
package com.selravik.app.di

import android.content.Context
import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.db.LocationsDataSource
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The system property that points the app at another API host, such as the stub server of stubs/.
 */
const val API_URL_PROPERTY = "selravik.api.url"
const val DEFAULT_API_URL = "https://api.travel-app.example"

val dataModule = module {
    // expectSuccess turns 3xx/4xx/5xx answers into the ResponseExceptions of extensions/Exception.kt.
    single {
        HttpClient(Android) {
            expectSuccess = true
            install(ContentNegotiation) {
                // ignoreUnknownKeys lets the models decode answers that carry fields they do not
                // declare, instead of throwing.
                json(Json { ignoreUnknownKeys = true })
            }
            defaultRequest {
                // defaultRequest runs this block for every request, so the property is read each
                // time. Changing it while the app runs, as AppTest.closeApi does, redirects the
                // requests that follow.
                url(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
            }
        }
    }
    single { SelravikService(get()) }
    single { LocationsDataSource(get()) }
    // The SharedPreferences file is named "settings"; the tests read saved choices such as
    // max_stops from it through this Settings.
    single<Settings> {
        SharedPreferencesSettings(androidContext().getSharedPreferences("settings", Context.MODE_PRIVATE))
    }
}
