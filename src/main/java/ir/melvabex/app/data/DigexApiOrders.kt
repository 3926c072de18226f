/*
 * Fetches the caller's orders with the token and maps each object in the top-level JSON array to
 * an AppOrder.
 */
package ir.melvabex.app.data

import org.json.JSONArray

internal fun DigexApi.fetchOrders(token: String): List<AppOrder> {
    // The body must be a JSON array; anything else makes the JSONArray constructor throw.
    val orders = JSONArray(getAuthorized("orders", token))
    return buildList {
        for (index in 0 until orders.length()) {
            val json = orders.optJSONObject(index) ?: continue
            // Arguments are positional and must follow the AppOrder constructor order; a missing
            // needs_payment counts as true.
            add(
                AppOrder(
                    json.optInt("id"),
                    json.optString("number"),
                    json.optString("total"),
                    json.optString("status"),
                    json.optString("status_label"),
                    json.optString("date"),
                    json.optInt("items_count"),
                    json.optBoolean("paid"),
                    json.optBoolean("needs_payment", true),
                    assetUrl(json.optString("payment_url"))
                )
            )
        }
    }
}
