/*
 * Checks a one-time code with the server on the IO dispatcher and, on success, builds an
 * OtpSession from the returned auth token and user fields.
 */
package ir.melvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun fetchVerifyOtp(nonce: String, mobile: String, code: String, mode: String): OtpSession = withContext(Dispatchers.IO) {
    val payload = JSONObject()
        .put("nonce", nonce)
        .put("mobile", mobile)
        .put("code", code)
        .put("mode", mode)
        .toString()
    val response = JSONObject(DigexApi.postPublicJson("auth/otp/verify", payload))
    val data = response.optJSONObject("data") ?: JSONObject()
    // Failure is judged by the success flag alone, with the server message or a fixed fallback as
    // the exception text.
    if (!response.optBoolean("success")) {
        throw IllegalStateException(data.optString("message", "کد تایید صحیح نیست."))
    }
    val user = data.optJSONObject("user") ?: JSONObject()
    val authToken = data.optString("auth_token")
    // A success reply without a usable token is reported through AppDiagnostics and then rejected,
    // so no session is built with a blank token.
    if (authToken.isBlank()) {
        AppDiagnostics.reportTechnical("auth", "missing_auth_token", "OTP verified without an app token")
        throw IllegalStateException("ورود انجام نشد؛ کد جدید دریافت کنید.")
    }
    // Name and mobile fall back to the entered number when the user object lacks them, and created
    // is false when absent.
    OtpSession(
        token = authToken,
        name = user.optString("name", mobile),
        mobile = user.optString("mobile", mobile),
        message = data.optString("message", "ورود انجام شد."),
        created = data.optBoolean("created"),
    )
}
