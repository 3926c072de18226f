/*
 * Sets a product's favorite flag to the opposite of isFavorite in FavoritesStore under the current
 * auth token; failures are reported and shown as a short toast rather than thrown.
 */
package ir.melvabex.app.ui

import android.content.Context
import android.widget.Toast

import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppProduct

import java.util.concurrent.CancellationException

internal suspend fun toggleFavoriteFromHome(
    product: AppProduct,
    isFavorite: Boolean,
    context: Context,
) {
    // runCatching also catches cancellation, so that case is rethrown below to let coroutine
    // cancellation propagate.
    runCatching {
        FavoritesStore.set(AppAuthState.token, product.id, !isFavorite)
    }.onFailure { error ->
        if (error is CancellationException) throw error
        AppDiagnostics.reportHandled("favorites", "toggle_home", error)
        Toast.makeText(context, "ذخیره علاقه‌مندی انجام نشد.", Toast.LENGTH_SHORT).show()
    }
}
