/*
 * Loads one order with the caller's token and maps its fields, by position, into an OrderResult.
 */
package ir.melvabex.app.data

import org.json.JSONObject

internal fun DigexApi.fetchOrder(orderId: Int, token: String): OrderResult {
    // Ids of zero or below throw IllegalArgumentException before any request is sent.
    require(orderId > 0) { "شناسه سفارش نامعتبر است." }
    val json = JSONObject(getAuthorized("orders/$orderId", token))
    return OrderResult(
        json.optInt("id"),
        json.optString("number"),
        json.optString("total"),
        json.optString("status"),
        json.optString("status_label"),
        json.optBoolean("paid"),
        json.optBoolean("needs_payment", true),
        assetUrl(json.optString("payment_url"))
    )
}
