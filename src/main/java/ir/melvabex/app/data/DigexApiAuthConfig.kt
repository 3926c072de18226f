/*
 * Fetches the OTP login settings without a token and maps them into an OtpConfig.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun DigexApi.fetchAuthConfig(): OtpConfig = withContext(Dispatchers.IO) {
    DigexApi.get("auth/config").let { body ->
        val obj = JSONObject(body)
        // Absent keys fall back to 5 digits, 120 for expiry, and both autofill and registration
        // enabled.
        OtpConfig(
            obj.optString("nonce"),
            obj.optInt("digits", 5),
            obj.optInt("expires_in", 120),
            obj.optBoolean("autofill", true),
            obj.optBoolean("registration_enabled", true)
        )
    }
}
