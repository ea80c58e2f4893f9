/*
 * Keeps the clear-text icon as one lambda, created once in an object, so every ClearLocationIcon
 * call draws the same Clear icon tinted with LightTextColor.
 */
package com.selravik.app.screens.destinations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.selravik.app.screens.common.LightTextColor

internal object ComposableSingletons {
  val clearIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Clear, contentDescription = "Clear Text", tint = LightTextColor())
  }
}

@Composable
fun ClearLocationIcon() = ComposableSingletons.clearIcon()
