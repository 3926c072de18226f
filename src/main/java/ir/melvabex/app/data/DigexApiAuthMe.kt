/*
 * Fetches the profile tied to the given token and builds an AccountProfile from it.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun DigexApi.fetchAuthMe(token: String): AccountProfile = withContext(Dispatchers.IO) {
    val obj = JSONObject(getAuthorized("auth/me", token))
    // The avatar and profile paths go through assetUrl; a missing id becomes 0 and missing strings
    // become empty.
    AccountProfile(
        obj.optInt("id"), obj.optString("name"), obj.optString("mobile"),
        assetUrl(obj.optString("avatar_url")), assetUrl(obj.optString("profile_url"))
    )
}
