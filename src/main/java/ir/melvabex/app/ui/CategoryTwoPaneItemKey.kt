/*
 * Maps a lazy-list index to the key of the category at that index.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

class CategoryTwoPaneItemKey(
    private val key: (AppCategory) -> Any,
    private val items: List<AppCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
