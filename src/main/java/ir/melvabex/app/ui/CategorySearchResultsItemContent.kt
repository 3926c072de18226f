/*
 * Draws one row of category search results for a lazy list. The instance is called with a list
 * index, looks up the category at that index, and draws a full-width rounded surface. Tapping the
 * surface passes that category to the click callback.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.melvabex.app.data.AppCategory

class CategorySearchResultsItemContent(
    private val items: List<AppCategory>,
    private val onClick: (AppCategory) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be less than items.size or the lookup throws, so the list's item count
        // must match this list.
        val category = items[index]
        // Reuse the remembered click action unless the callback or the category changed.
        val onCategoryClick = remember(onClick, category) { CategorySearchClickAction(onClick, category) }
        // The row content is built by creating CategorySearchRowContent and calling it at once
        // inside the surface.
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onCategoryClick),
            shape = RoundedCornerShape(size = 18.dp),
            color = MaterialTheme.colorScheme.surface,
            content = { CategorySearchRowContent(category)() },
        )
    }
}
