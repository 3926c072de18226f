/*
 * Asks the server which payment methods fit a cart and address, and returns them with the server's
 * default choice. The cart pairs and address map are packed into one JSON body, posted with the
 * token and checked for an error object, and then the items array is parsed.
 */
package ir.melvabex.app.data

import org.json.JSONArray
import org.json.JSONObject

internal fun DigexApi.fetchPaymentMethods(
    items: List<Pair<Int, Int>>,
    address: Map<String, String>,
    token: String
): PaymentOptions {
    val cart = JSONArray()
    // Each pair becomes one cart entry, e.g. (12, 3) gives {"product_id":12,"quantity":3}.
    items.forEach { (productId, quantity) -> cart.put(JSONObject().put("product_id", productId).put("quantity", quantity)) }
    val addressJson = JSONObject()
    address.forEach { (key, value) -> addressJson.put(key, value) }
    val json = JSONObject().put("items", cart).put("address", addressJson)
    val response = JSONObject(postJsonAuthorized("payment-methods", token, json.toString()))
    // The server reports failures as an object with "code" and "message".
    if (response.has("code") && response.has("message")) {
        throw IllegalStateException(response.optString("message"))
    }
    val methodsJson = response.optJSONArray("items") ?: JSONArray()
    val methods = buildList {
        for (index in 0 until methodsJson.length()) {
            // Entries that are not objects are skipped, and a missing items array yields no
            // methods.
            val method = methodsJson.optJSONObject(index) ?: continue
            add(AppPaymentMethod(method.optString("id"), method.optString("title"), method.optString("description")))
        }
    }
    return PaymentOptions(methods, response.optString("default"))
}
