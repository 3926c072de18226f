package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.melvabex.app.data.AppProduct

/**
 * Draws the product at the given index as a card; clicks report that product. Index must fall
 * within items.
 */
internal class ProductItemContent(
    private val items: List<AppProduct>,
    private val onProductClick: (AppProduct) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val product = items[index]
        // The click callback is kept across recompositions for the same handler and product
        LiveProductCard(product, remember(onProductClick, product) { { onProductClick(product) } })
    }
}
