/*
 * Saves an address by posting its fields as JSON with the token, then reads the reply back with
 * parseAddress, passing the type that was sent.
 */
package ir.melvabex.app.data

import org.json.JSONObject

internal fun DigexApi.fetchSaveAddress(address: AppAddress, token: String): AppAddress {
    // Keys use the server's names, e.g. address1 is sent as address_1.
    val payload = JSONObject()
        .put("type", address.type)
        .put("first_name", address.firstName).put("last_name", address.lastName)
        .put("company", address.company).put("address_1", address.address1)
        .put("address_2", address.address2).put("city", address.city)
        .put("state", address.state).put("postcode", address.postcode)
        .put("country", address.country).put("phone", address.phone)
    val response = JSONObject(postJsonAuthorized("addresses", token, payload.toString()))
    // The server reports failures as an object with "code" and "message".
    if (response.has("code") && response.has("message")) {
        // An error reply stops here, so parseAddress only sees a success body.
        throw IllegalStateException(response.optString("message"))
    }
    return parseAddress(response, address.type)
}
