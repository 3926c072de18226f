/*
 * Loads one product by id and passes the response object to parseProduct.
 */
package ir.melvabex.app.data

import org.json.JSONObject

internal fun DigexApi.fetchProduct(id: Int) = parseProduct(JSONObject(get("products/$id")))
