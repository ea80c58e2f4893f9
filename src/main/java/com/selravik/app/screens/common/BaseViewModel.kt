/*
 * Gives every screen ViewModel a shorter handle to viewModelScope, which is cancelled when the
 * ViewModel is cleared.
 */
package com.selravik.app.screens.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

open class BaseViewModel : ViewModel() {
    val scope = viewModelScope
}
