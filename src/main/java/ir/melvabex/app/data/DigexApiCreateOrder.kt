/*
 * Builds an order payload from product and quantity pairs, address fields, the chosen methods and
 * an idempotency key. It posts the payload with the bearer token and maps the reply into an
 * OrderResult.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun DigexApi.fetchCreateOrder(
    idempotencyKey: String,
    token: String,
    items: List<Pair<Int, Int>>,
    address: Map<String, String>,
    paymentMethod: String,
    shippingMethod: String
): OrderResult = withContext(Dispatchers.IO) {
    val lines = JSONArray()
    // Each pair is read as (product_id, quantity), so (12, 2) becomes
    // {"product_id":12,"quantity":2}.
    items.forEach { (id, qty) -> lines.put(JSONObject().put("product_id", id).put("quantity", qty)) }
    val addr = JSONObject()
    address.forEach { (k, v) -> addr.put(k, v) }
    val payload = JSONObject()
        .put("items", lines)
        .put("address", addr)
        .put("payment_method", paymentMethod)
        .put("shipping_method", shippingMethod)
        .put("idempotency_key", idempotencyKey)
    val obj = JSONObject(postJsonAuthorized("orders/create", token, payload.toString()))
    // A reply that has both code and message is treated as an error, and its message is rethrown.
    if (obj.has("code") && obj.has("message")) throw IllegalStateException(obj.optString("message"))
    // needs_payment defaults to true when the reply omits it.
    OrderResult(
        obj.optInt("id"), obj.optString("number"), obj.optString("total"),
        obj.optString("status"), obj.optString("status_label"), obj.optBoolean("paid"),
        obj.optBoolean("needs_payment", true), assetUrl(obj.optString("payment_url"))
    )
}
