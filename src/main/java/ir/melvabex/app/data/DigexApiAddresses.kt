/*
 * Loads the signed-in user's billing and shipping addresses on the IO dispatcher and wraps the
 * pair in an AddressBook.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun DigexApi.fetchAddresses(token: String): AddressBook = withContext(Dispatchers.IO) {
    val obj = JSONObject(getAuthorized("addresses", token))
    // A missing billing or shipping key falls back to an empty object instead of null.
    AddressBook(
        parseAddress(obj.optJSONObject("billing") ?: JSONObject(), "billing"),
        parseAddress(obj.optJSONObject("shipping") ?: JSONObject(), "shipping")
    )
}
