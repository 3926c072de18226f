/*
 * Maps a lazy-list index to the content type of the category at that index.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

class CategoryTwoPaneItemContentType(
    private val contentType: (AppCategory) -> Any?,
    private val items: List<AppCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
