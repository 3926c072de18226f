/*
 * Fetches categories on the IO dispatcher, expecting the body to be a top-level JSON array.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun DigexApi.fetchCategories(): List<AppCategory> = withContext(Dispatchers.IO) {
    parseCategories(JSONArray(get("categories")))
}
