/*
 * Adapts a per-item content-type function into a per-index lookup over a fixed list of nested
 * items.
 */
package com.selravik.app.screens.agencies

import kotlin.jvm.functions.Function1

internal class NestedItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * For example, index 2 yields contentType(items[2]); an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
