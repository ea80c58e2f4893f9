/*
 * A stateless function object that returns a null key for every item it is given.
 */
package com.selravik.app.screens.agencies

import kotlin.jvm.functions.Function1

internal object DefaultNullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
