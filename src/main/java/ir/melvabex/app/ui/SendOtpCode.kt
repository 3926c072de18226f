package ir.melvabex.app.ui

import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OtpConfig
import java.util.concurrent.CancellationException

internal suspend fun sendOtpCode(
    config: OtpConfig,
    mobile: androidx.compose.runtime.MutableState<String>,
    mode: androidx.compose.runtime.MutableState<String>,
    codeSent: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String>,
    loading: androidx.compose.runtime.MutableState<Boolean>
) {
    // codeSent becomes true only when the request returns without throwing.
    runCatching { DigexApi.sendOtp(mobile.value, mode.value, config.nonce) }
        .onSuccess { codeSent.value = true }
        .onFailure {
            // Rethrowing cancellation stops the coroutine instead of showing an error.
            if (it is CancellationException) throw it
            AppDiagnostics.reportHandled("auth", "send_otp", it)
            error.value = authUserMessage(it, "ارسال کد انجام نشد؛ دوباره تلاش کنید.")
        }
    // Cleared after success or handled failure, but skipped when cancellation is rethrown.
    loading.value = false
}
