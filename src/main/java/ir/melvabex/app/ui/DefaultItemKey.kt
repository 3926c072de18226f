/*
 * Key function that ignores every item and always returns null.
 */
package ir.melvabex.app.ui

internal object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Nothing? = null
}
