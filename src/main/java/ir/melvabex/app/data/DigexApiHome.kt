/*
 * Fetches the home payload on the IO dispatcher and hands the JSON object to parseHome.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun DigexApi.fetchHome(): HomePayload = withContext(Dispatchers.IO) {
    parseHome(JSONObject(get("home")))
}
