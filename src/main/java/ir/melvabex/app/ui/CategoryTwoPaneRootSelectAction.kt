package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

/**
 * Bound to one category, so each row reports its own category.
 */
internal class CategoryTwoPaneRootSelectAction(
    private val onRootSelect: (AppCategory) -> Unit,
    private val category: AppCategory,
) : Function0<Unit> {
    override fun invoke() {
        this.onRootSelect.invoke(this.category)
    }
}
