/*
 * Mirrors the user's favourite product ids from the server in an observable list: load replaces
 * them, set updates one entry after the server replies, and clear empties them, so composables
 * reading ids recompose.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.mutableStateListOf
import ir.melvabex.app.data.AppProduct
import ir.melvabex.app.data.DigexApi

object FavoritesStore {
    val ids = mutableStateListOf<Int>()

    suspend fun load(token: String): List<AppProduct> {
        if (token.isBlank()) {
            ids.clear()
            return emptyList()
        }
        val items = DigexApi.favorites(token)
        // Clearing only after the call returns keeps old ids if it throws.
        ids.clear()
        ids.addAll(items.map { it.id })
        return items
    }

    suspend fun set(token: String, productId: Int, favorite: Boolean): Boolean {
        require(token.isNotBlank()) { "ورود به حساب لازم است." }
        val result = DigexApi.setFavorite(token, productId, favorite)
        // Membership follows the returned flag, not the requested favourite value.
        if (result) {
            if (!ids.contains(productId)) ids += productId
        } else {
            ids.remove(productId)
        }
        return result
    }

    fun clear() = ids.clear()
}
