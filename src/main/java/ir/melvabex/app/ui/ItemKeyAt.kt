/*
 * Maps an index to the key the function gives that product.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppProduct

internal class ItemKeyAt(private val key: (AppProduct) -> Any, private val items: List<AppProduct>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
