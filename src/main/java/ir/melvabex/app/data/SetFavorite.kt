/*
 * Sets a product's favorite state with the user's token, on the IO dispatcher, and returns the
 * state the server reports.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun fetchSetFavorite(productId: Int, favorite: Boolean, token: String): Boolean = withContext(Dispatchers.IO) {
    val payload = JSONObject()
        .put("product_id", productId)
        .put("favorite", favorite)
        .toString()
    val response = JSONObject(DigexApi.postJsonAuthorized("favorites", token, payload))
    // If the reply has no favorite field, the requested value is returned, so such a reply reads
    // as success.
    response.optBoolean("favorite", favorite)
}
