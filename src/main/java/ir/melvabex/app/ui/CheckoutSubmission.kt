/*
 * Submits a checkout order built from Compose form state and writes the outcome back into that
 * state. The billing fields go into a map and are sent with the cart lines, chosen methods and
 * attempt key to DigexApi.createOrder. On success the order is stored, the cart is cleared and a
 * payment gateway is launched if the result has a payment URL. On failure, cancellation is
 * rethrown, an expired session calls onSessionExpired, a rejected gateway reloads the payment
 * methods, and any other error is reported and shown.
 */
package ir.melvabex.app.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppPaymentMethod
import ir.melvabex.app.data.AppPaymentMethodUnavailableException
import ir.melvabex.app.data.AppSessionExpiredException
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OrderResult
import java.util.concurrent.CancellationException

internal suspend fun submitCheckoutOrder(
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    city: MutableState<String>,
    state: MutableState<String>,
    address: MutableState<String>,
    postcode: MutableState<String>,
    phone: MutableState<String>,
    lines: List<CartLine>,
    orderAttemptKey: String,
    paymentMethod: MutableState<String>,
    shippingMethod: MutableState<String>,
    context: Context,
    paymentGatewayLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    order: MutableState<OrderResult?>,
    onSessionExpired: () -> Unit,
    paymentError: MutableState<String>,
    paymentMethods: MutableState<List<AppPaymentMethod>>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
) {
    // Country is not part of billing here, though the payment-method reload below adds "IR".
    val billing = buildMap<String, String> {
        put("first_name", firstName.value)
        put("last_name", lastName.value)
        put("city", city.value)
        put("state", state.value)
        put("address_1", address.value)
        put("postcode", postcode.value)
        put("phone", phone.value)
    }
    // runCatching also catches CancellationException. kotlinx.coroutines uses this same class, so
    // onFailure must rethrow it or coroutine cancellation would be swallowed.
    runCatching {
        DigexApi.createOrder(
            AppAuthState.token,
            lines.map { it.product.id to it.quantity },
            billing,
            paymentMethod.value,
            shippingMethod.value,
            orderAttemptKey,
        )
    }.onSuccess { result ->
        order.value = result
        // The cart is cleared as soon as the order exists, even if no gateway is opened
        // afterwards.
        CartStore.lines.clear()
        if (result.paymentUrl.isNotBlank()) {
            val paymentIntent = paymentGatewayIntent(context, result.paymentUrl, result.id)
            // paymentGatewayIntent can return null. Then nothing is launched, but the order stays
            // in order.value.
            if (paymentIntent != null) paymentGatewayLauncher.launch(paymentIntent)
        }
    }.onFailure {
        if (it is CancellationException) {
            throw it
        } else if (it is AppSessionExpiredException) {
            onSessionExpired()
        } else if (it is AppPaymentMethodUnavailableException) {
            // The site rejected the chosen gateway: clear the selection and reload the available gateways.
            paymentMethod.value = ""
            // Clears any earlier gateway message so only the outcome of this reload is shown.
            paymentError.value = ""
            try {
                // The reload sends the shipping fields without names or phone, plus a fixed
                // country.
                val options = DigexApi.paymentMethods(
                    AppAuthState.token,
                    lines.map { line -> line.product.id to line.quantity },
                    mapOf(
                        "city" to city.value,
                        "state" to state.value,
                        "address_1" to address.value,
                        "postcode" to postcode.value,
                        "country" to "IR",
                    ),
                )
                paymentMethods.value = options.items
                if (options.items.isEmpty()) {
                    paymentError.value = "در حال حاضر هیچ درگاه پرداختی برای این خرید فعال نیست."
                }
            } catch (refreshCancellation: CancellationException) {
                throw refreshCancellation
            } catch (refreshFailure: AppSessionExpiredException) {
                onSessionExpired()
            } catch (refreshFailure: Exception) {
                // This failure is reported under its own tag, separate from create_order failures.
                paymentError.value = "دریافت مجدد درگاه\u200cها ناموفق بود."
                AppDiagnostics.reportHandled(
                    "checkout",
                    "refresh_payment_methods",
                    refreshFailure,
                )
            }
            // Set after every reload outcome, including an expired session or a failed reload.
            error.value =
                "درگاه انتخاب\u200cشده هنگام ثبت سفارش در سمت سایت تأیید نشد. فهرست تازه شد؛ درگاه را دوباره انتخاب کنید. اگر خطا تکرار شد، تنظیمات درگاه سایت نیاز به بررسی دارد."
        } else {
            AppDiagnostics.reportHandled(
                "checkout",
                "create_order",
                it,
            )
            // checkoutUserMessage gets the generic retry text as its fallback.
            error.value = it.checkoutUserMessage("ثبت سفارش انجام نشد؛ دوباره تلاش کنید.")
        }
    }
    // Reached on every path except a rethrown cancellation, which leaves loading unchanged.
    loading.value = false
}
