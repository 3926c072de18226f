package ir.melvabex.app.ui

import ir.melvabex.app.data.AppCategory

/**
 * Bound to one search result, so each row reports its own category.
 */
internal class CategorySearchClickAction(
    private val onClick: (AppCategory) -> Unit,
    private val category: AppCategory,
) : Function0<Unit> {
    override fun invoke() {
        this.onClick.invoke(this.category)
    }
}
