/*
 * Turns a per-item key function into a per-index one by looking up items[index] and passing it on.
 */
package com.selravik.app.screens.agencies

import kotlin.jvm.functions.Function1

internal class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
