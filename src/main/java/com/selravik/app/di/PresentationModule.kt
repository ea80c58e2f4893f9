/*
 * Registers the app's screen models with Koin; each one is built from the shared service resolved
 * by get(), and the destinations screen also gets a locations data source and settings.
 */
package com.selravik.app.di

import com.selravik.app.data.api.SelravikService
import com.selravik.app.data.db.LocationsDataSource
import com.selravik.app.data.models.SearchData
import com.selravik.app.screens.agencies.AgenciesScreenModel
import com.selravik.app.screens.calendar.CalendarViewModel
import com.selravik.app.screens.destinations.DestinationsScreenModel
import com.selravik.app.screens.hotels.HotelsScreenModel
import com.selravik.app.screens.timetable.TimetableScreenModel
import com.russhwolf.settings.Settings
import org.koin.dsl.module

val presentationModule = module {


    factory {
        DestinationsScreenModel(
            get<SelravikService>(),
            get<LocationsDataSource>(),
            get<Settings>(),
        )
    }
    // Unlike the factories, single keeps one CalendarViewModel that every requester shares, so its
    // state outlives any single screen.
    single {
        CalendarViewModel(
            get<SelravikService>()
        )
    }
    // The lambda takes SearchData from the injection parameters, so callers must pass it when they
    // resolve this model, or resolution fails at runtime.
    factory { (data: SearchData) ->
        TimetableScreenModel(
            get<SelravikService>(),
            data
        )
    }
    factory { (data: SearchData) ->
        AgenciesScreenModel(
            get<SelravikService>(),
            data
        )
    }
    factory { (data: SearchData) ->
        HotelsScreenModel(
            get<SelravikService>(),
            data
        )
    }


}
