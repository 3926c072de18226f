/*
 * Re-fetches the current order from the server and writes the outcome into Compose state: payment
 * counts as verified only when the returned id matches, and any failure sets an error message
 * instead.
 */
package ir.melvabex.app.ui

import androidx.compose.runtime.MutableState
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppSessionExpiredException
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OrderResult
import java.util.concurrent.CancellationException

internal suspend fun refreshPaymentStatus(
    token: String,
    currentOrder: OrderResult,
    onSessionExpired: () -> Unit,
    orderState: MutableState<OrderResult?>,
    paymentStatusVerified: MutableState<Boolean>,
    paymentStatusError: MutableState<String>,
    paymentStatusChecking: MutableState<Boolean>,
) {
    try {
        val result = DigexApi.order(token, currentOrder.id)
        // A response for a different id is not taken as confirmation, so the stored order stays
        // unchanged.
        if (result.id == currentOrder.id) {
            orderState.value = result
            paymentStatusVerified.value = true
        } else {
            paymentStatusError.value = "سفارش از سرور تأیید نشد."
        }
    } catch (cancelled: CancellationException) {
        // Caught before the general Exception branch and rethrown, so coroutine cancellation still
        // propagates instead of being reported as a failure.
        throw cancelled
    } catch (_: AppSessionExpiredException) {
        onSessionExpired()
        paymentStatusError.value = "نشست کاربری منقضی شده است."
    } catch (error: Exception) {
        AppDiagnostics.reportHandled("checkout", "refresh_payment_status", error)
        paymentStatusError.value = "وضعیت پرداخت از سایت دریافت نشد؛ پرداخت موفق فرض نمی‌شود."
    } finally {
        // Runs after success, error and cancellation alike, so the checking flag is always
        // cleared.
        paymentStatusChecking.value = false
    }
}
