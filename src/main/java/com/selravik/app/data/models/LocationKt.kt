@file:JvmName("LocationKt")

package com.selravik.app.data.models

const val LOCATION_EVERYWHERE_CODE = "ZZZ"

/**
 * Values for Location.inputType, which is a plain String, so nothing restricts it to these.
 */
const val LOCATION_INPUT_TYPE_ORIGIN = "origin"

const val LOCATION_INPUT_TYPE_DESTINATION = "destination"
