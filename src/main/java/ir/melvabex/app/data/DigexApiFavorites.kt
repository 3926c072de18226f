/*
 * Fetches the user's favorite products with the bearer token.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun DigexApi.fetchFavorites(token: String): List<AppProduct> = withContext(Dispatchers.IO) {
    val obj = JSONObject(getAuthorized("favorites", token))
    // A missing items array is parsed as an empty array.
    parseProducts(obj.optJSONArray("items") ?: JSONArray())
}
