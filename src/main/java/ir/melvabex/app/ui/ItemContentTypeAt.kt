/*
 * Turns a per-product content-type function into an index-based one by list lookup.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppProduct

internal class ItemContentTypeAt(
    private val contentType: (AppProduct) -> Any?,
    private val items: List<AppProduct>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
