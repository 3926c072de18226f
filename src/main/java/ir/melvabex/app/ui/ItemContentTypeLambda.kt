/*
 * Turns a per-item content-type function into a per-index lookup over items.
 */
package ir.melvabex.app.ui

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
