/*
 * Requests the shipping methods available for a cart and address. It sends product-quantity pairs
 * and the address fields as JSON with the user's token on the IO dispatcher, then turns the reply
 * into ShippingOptions with a default method id.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun fetchShippingMethods(
    items: List<Pair<Int, Int>>,
    address: Map<String, String>,
    token: String,
): ShippingOptions = withContext(Dispatchers.IO) {
    // Each pair is (productId, quantity); for example, (12, 3) becomes
    // {"product_id":12,"quantity":3}.
    val cartItems = JSONArray()
    items.forEach { (productId, quantity) ->
        cartItems.put(JSONObject().put("product_id", productId).put("quantity", quantity))
    }
    val addressJson = JSONObject().apply {
        address.forEach { (key, value) -> put(key, value) }
    }
    val payload = JSONObject()
        .put("items", cartItems)
        .put("address", addressJson)
        .toString()
    val json = JSONObject(DigexApi.postJsonAuthorized("shipping-methods", token, payload))
    // An error body is recognised only when both the code and message keys are present; a reply
    // with just one of them is parsed as a normal result.
    if (json.has("code") && json.has("message")) {
        throw IllegalStateException(json.optString("message"))
    }
    // A missing items array gives an empty method list, entries that are not objects are dropped
    // by mapNotNull, and absent fields, including default, become empty strings.
    val methods = json.optJSONArray("items") ?: JSONArray()
    ShippingOptions(
        (0 until methods.length()).mapNotNull { i ->
            methods.optJSONObject(i)?.let { item ->
                AppShippingMethod(
                    id = item.optString("id"),
                    title = item.optString("title"),
                    cost = item.optString("cost"),
                    formattedCost = item.optString("formatted_cost"),
                )
            }
        },
        defaultId = json.optString("default"),
    )
}
