/*
 * Renders a ProductCard for the product at a lazy-list index, and a click on the card sends that
 * product's id to onProductClick.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ir.melvabex.app.data.AppProduct

internal class ProductRailItemContent(
    private val items: List<AppProduct>,
    private val onProductClick: (Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val product = items[index]
        ProductCard(product = product, onClick = { onProductClick(product.id) })
    }
}
