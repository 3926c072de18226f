/*
 * Turns a per-item key function into a per-index lookup over items.
 */
package ir.melvabex.app.ui

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
