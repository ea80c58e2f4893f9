/*
 * Groups the presentation and data Koin modules into one list so they can be loaded together.
 */
package com.selravik.app.di

val sharedKoinModules = listOf(
    presentationModule,
    dataModule,
)
