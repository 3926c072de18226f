/*
 * Draws one root-category entry of a two-pane list for a lazy-list index, marks it selected when
 * its id matches the current root, and routes taps to the select callback.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.melvabex.app.data.AppCategory

class CategoryTwoPaneItemContent(
    private val items: List<AppCategory>,
    private val selectedRoot: AppCategory?,
    private val onRootSelect: (AppCategory) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Ids are compared, not instances, so a null root selects nothing.
        val isSelected = selectedRoot?.id == category.id
        // Reuse the remembered select action unless the callback or the category changed.
        val onRootClick = remember(onRootSelect, category) { CategoryTwoPaneRootSelectAction(onRootSelect, category) }
        RootCategoryItem(
            category,
            isSelected,
            onRootClick,
        )
    }
}
