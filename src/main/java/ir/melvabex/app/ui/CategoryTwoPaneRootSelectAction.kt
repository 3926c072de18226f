/*
 * Binds one category to the select callback, so a tap can fire it with no arguments.
 */
package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

internal class CategoryTwoPaneRootSelectAction(
    private val onRootSelect: (AppCategory) -> Unit,
    private val category: AppCategory,
) : () -> Unit {
    override fun invoke() {
        onRootSelect(category)
    }
}
