/*
 * Adapts a per-item content-type function into a per-index one, reading the item from the given
 * list first.
 */
package com.selravik.app.screens.agencies

import kotlin.jvm.functions.Function1

internal class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside the list's bounds throws, because items[index] is read without a check.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
