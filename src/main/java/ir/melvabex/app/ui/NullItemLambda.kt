/*
 * A function that ignores its argument and always returns null.
 */
package ir.melvabex.app.ui

internal object NullItemLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
