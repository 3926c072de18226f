/*
 * Reads the notifications response, takes its items array and turns each object entry into an
 * AppNotification, skipping entries that are not JSON objects.
 */
package ir.melvabex.app.data

import org.json.JSONArray
import org.json.JSONObject

internal fun DigexApi.fetchNotifications(): List<AppNotification> {
    // A missing or non-array items field becomes an empty array, so the result is an empty list
    // rather than an exception.
    val items = JSONObject(get("notifications")).optJSONArray("items") ?: JSONArray()
    return buildList {
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            // Missing fields fall back to defaults: 0 for numbers, empty text, type general, the
            // given color and sound on.
            add(
                AppNotification(
                    id = item.optInt("id"),
                    title = item.optString("title"),
                    message = item.optString("message"),
                    type = item.optString("type", "general"),
                    color = item.optString("color", "#1465f3"),
                    image = assetUrl(item.optString("image")),
                    link = assetUrl(item.optString("link")),
                    productId = item.optInt("product_id"),
                    sound = item.optBoolean("sound", true),
                    publishedAt = item.optString("published_at"),
                    timestamp = item.optLong("timestamp")
                )
            )
        }
    }
}
