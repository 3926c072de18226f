/*
 * Asks the server to send a one-time code to a mobile number. It posts the nonce, mobile, mode and
 * fixed consent fields as JSON on the IO dispatcher, then returns the server's message text.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun fetchSendOtp(nonce: String, mobile: String, mode: String): String = withContext(Dispatchers.IO) {
    val payload = JSONObject()
        .put("nonce", nonce)
        .put("mobile", mobile)
        .put("mode", mode)
        .put("privacy_accepted", true)
        .put("legal_version", "2026-09-04")
        .toString()
    val response = JSONObject(DigexApi.postPublicJson("auth/otp/send", payload))
    val data = response.optJSONObject("data") ?: JSONObject()
    // A missing or false success flag counts as failure, and the server's message or a fixed
    // fallback becomes the exception text.
    if (!response.optBoolean("success")) {
        throw IllegalStateException(data.optString("message", "ارسال کد انجام نشد."))
    }
    data.optString("message", "کد تایید ارسال شد.")
}
