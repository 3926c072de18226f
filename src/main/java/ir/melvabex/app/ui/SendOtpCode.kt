/*
 * Requests an OTP for the entered mobile number and mode, and writes the outcome into Compose
 * state: codeSent becomes true on success, error gets a message for the user on failure, and
 * loading is cleared afterwards.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.MutableState
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OtpConfig
import java.util.concurrent.CancellationException

internal suspend fun sendOtpCode(
    config: OtpConfig,
    mobile: MutableState<String>,
    mode: MutableState<String>,
    codeSent: MutableState<Boolean>,
    error: MutableState<String>,
    loading: MutableState<Boolean>
) {
    runCatching { DigexApi.sendOtp(mobile.value, mode.value, config.nonce) }
        .onSuccess { codeSent.value = true }
        .onFailure {
            // Rethrowing keeps coroutine cancellation working instead of treating it as a failed
            // send.
            if (it is CancellationException) throw it
            AppDiagnostics.reportHandled("auth", "send_otp", it)
            error.value = authUserMessage(it, "ارسال کد انجام نشد؛ دوباره تلاش کنید.")
        }
    loading.value = false
}
