/*
 * Adapts a per-product grid span function to an index-based one, passing the span scope through.
 */
package ir.melvabex.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import ir.melvabex.app.data.AppProduct

internal class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, AppProduct) -> GridItemSpan,
    private val items: List<AppProduct>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws IndexOutOfBoundsException before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
