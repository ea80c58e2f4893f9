/*
 * A stateless function object that maps any nested item to a null key.
 */
package com.selravik.app.screens.agencies

import kotlin.jvm.functions.Function1

internal object NestedNullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
