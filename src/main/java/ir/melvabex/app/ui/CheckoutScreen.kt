/*
 * Runs checkout on one screen. It fills the address form from the server's billing address, then
 * loads shipping and payment methods for the cart and that destination. When the form is
 * submitted, it hands the form, selection and status holders to submitCheckoutOrder. Once an order
 * is stored in the order holder, the form is replaced by a status card. The status card rechecks
 * payment through refreshPaymentStatus, either when the gateway activity returns or when the user
 * taps check-again. All of these share MutableState holders that the helper functions are given to
 * write into.
 */
package ir.melvabex.app.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppPaymentMethod
import ir.melvabex.app.data.AppSessionExpiredException
import ir.melvabex.app.data.AppShippingMethod
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OrderResult
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import ir.melvabex.app.ui.theme.DigexRed
import ir.melvabex.app.ui.theme.DigexSuccess
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The Intent that opens PaymentGatewayActivity on an order's https payment URL, or null. */
internal fun paymentGatewayIntent(context: Context, paymentUrl: String, orderId: Int): Intent? {
    if (orderId <= 0 || !paymentUrl.startsWith("https://", ignoreCase = true)) return null
    return Intent(context, PaymentGatewayActivity::class.java)
        .putExtra(PaymentGatewayActivity.EXTRA_URL, paymentUrl)
        .putExtra(PaymentGatewayActivity.EXTRA_ORDER_ID, orderId)
}

/** The text shown for a failed checkout step: no connection, the server's message, or fallback. */
internal fun Throwable.checkoutUserMessage(fallback: String): String = authUserMessage(this, fallback)

@Composable
fun CheckoutScreen(items: List<CartLine>, onBack: () -> Unit, onOrderCommitted: () -> Unit, onSessionExpired: () -> Unit) {
    // The system back gesture goes to onBack, the same callback as the header's back icon.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The address effect is keyed on this token, so a different token loads the address again.
    val token = AppAuthState.token
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val state = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val postcode = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // Stays false until the address attempt finishes, whether it succeeds or fails. This keeps the
    // methods effect from running against an empty destination first.
    var addressLoaded by remember { mutableStateOf(false) }
    var shippingMethods by remember { mutableStateOf<List<AppShippingMethod>>(emptyList()) }
    val paymentMethods = remember { mutableStateOf<List<AppPaymentMethod>>(emptyList()) }
    val shippingMethod = remember { mutableStateOf("") }
    val paymentMethod = remember { mutableStateOf("") }
    val paymentError = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val order = remember { mutableStateOf<OrderResult?>(null) }
    val verified = remember { mutableStateOf(false) }
    val statusError = remember { mutableStateOf("") }
    val checking = remember { mutableStateOf(false) }
    // One key for this checkout attempt: a repeated submit returns the order already made.
    val orderAttemptKey = remember { UUID.randomUUID().toString() }
    // Product id and quantity pairs, rebuilt on every recomposition from the current items, are
    // sent with both method requests.
    val cart = items.map { it.product.id to it.quantity }
    // When no order has been placed yet, this does nothing. Otherwise it shows the spinner and
    // clears the old status error before launching the check. The check is given the same holders
    // to write its results into.
    val checkPayment: () -> Unit = {
        order.value?.let { current ->
            checking.value = true
            statusError.value = ""
            scope.launch { refreshPaymentStatus(token, current, onSessionExpired, order, verified, statusError, checking) }
        }
    }
    // Runs checkPayment whatever result code the gateway returns, so returning from the gateway by
    // any path rechecks the payment.
    val gatewayLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { checkPayment() }
    LaunchedEffect(token) {
        runCatching { DigexApi.addresses(token).billing }.onSuccess {
            firstName.value = it.firstName
            lastName.value = it.lastName
            city.value = it.city
            state.value = it.state
            address.value = it.address1
            postcode.value = it.postcode
            phone.value = it.phone
        }.onFailure {
            // runCatching would otherwise swallow coroutine cancellation, and the effect would
            // keep running after it was cancelled.
            if (it is CancellationException) throw it
            // The return only leaves the onFailure lambda. addressLoaded below is still set, so
            // the methods effect can still run.
            if (it is AppSessionExpiredException) return@onFailure onSessionExpired()
            AppDiagnostics.reportHandled("checkout", "addresses", it)
        }
        // Set on both success and failure. On failure the fields stay blank for the user to fill
        // in.
        addressLoaded = true
    }
    // The methods depend on the cart and the address; they load again when the city or province changes.
    LaunchedEffect(addressLoaded, city.value, state.value) {
        if (!addressLoaded) return@LaunchedEffect
        // Each change to city or state restarts this effect, which cancels the pending delay. For
        // example, typing five letters 100ms apart sends one request, 400ms after the last letter.
        delay(400)
        // Address and postcode are read here but are not keys, so editing only those fields does
        // not reload the methods. The country is always "IR".
        val destination = mapOf(
            "city" to city.value,
            "state" to state.value,
            "address_1" to address.value,
            "postcode" to postcode.value,
            "country" to "IR",
        )
        // Clears the previous message so that only this attempt's outcome is shown.
        paymentError.value = ""
        runCatching {
            // The two requests run in sequence. If the shipping request throws, the payment
            // request is never made, and the lists from the previous load stay on screen.
            val shipping = DigexApi.shippingMethods(token, cart, destination)
            val payment = DigexApi.paymentMethods(token, cart, destination)
            shippingMethods = shipping.items
            // The server's default is used, or else the first method's id, or else an empty
            // string, which leaves the pay button disabled. Each reload overwrites what the user
            // had selected.
            shippingMethod.value = shipping.defaultId.ifBlank { shipping.items.firstOrNull()?.id.orEmpty() }
            paymentMethods.value = payment.items
            paymentMethod.value = payment.defaultId.ifBlank { payment.items.firstOrNull()?.id.orEmpty() }
            // This sets a message only for an empty list. The blank payment selection already
            // disables the pay button.
            if (payment.items.isEmpty()) paymentError.value = "در حال حاضر هیچ درگاه پرداختی برای این خرید فعال نیست."
        }.onFailure {
            if (it is CancellationException) throw it
            // An expired session leaves the screen through onSessionExpired and shows no message.
            if (it is AppSessionExpiredException) return@onFailure onSessionExpired()
            AppDiagnostics.reportHandled("checkout", "methods", it)
            paymentError.value = it.checkoutUserMessage("دریافت روش‌های ارسال و پرداخت انجام نشد.")
        }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletonsCheckoutScreen.backIcon)
                Text("تکمیل سفارش", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
            }
        }
        // Once an order exists, return@LazyColumn stops adding items. Only the header and the
        // status card remain, so the form cannot be submitted a second time.
        val placed = order.value
        if (placed != null) {
            item { OrderStatus(placed, verified.value, checking.value, statusError.value, onOrderCommitted, checkPayment) }
            return@LazyColumn
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("نشانی تحویل", fontWeight = FontWeight.ExtraBold)
                AddressField(firstName, ComposableSingletonsAuthScreen.nameLabel)
                AddressField(lastName, ComposableSingletonsAuthScreen.lastNameLabel)
                AddressField(state) { Text("استان") }
                AddressField(city, ComposableSingletonsAuthScreen.cityLabel)
                AddressField(address, ComposableSingletonsAuthScreen.fullAddressLabel)
                AddressField(postcode, ComposableSingletonsAuthScreen.postalCodeLabel)
                AddressField(phone, ComposableSingletonsAuthScreen.phoneNumberFieldLabel)
            }
        }
        item {
            Column {
                Text("روش ارسال", fontWeight = FontWeight.ExtraBold)
                shippingMethods.forEach { MethodRow(it.id, it.title, it.formattedCost, shippingMethod) }
            }
        }
        item {
            Column {
                Text("روش پرداخت", fontWeight = FontWeight.ExtraBold)
                paymentMethods.value.forEach { MethodRow(it.id, it.title, it.description, paymentMethod) }
                if (paymentError.value.isNotBlank()) Text(paymentError.value, color = DigexRed, fontWeight = FontWeight.Bold)
            }
        }
        item(content = ComposableSingletonsCheckoutScreen.securePaymentNoteItem)
        // Holds a submit failure. It is cleared each time the pay button is pressed.
        if (error.value.isNotBlank()) item { Text(error.value, color = DigexRed, fontWeight = FontWeight.Bold) }
        item {
            Button(
                onClick = {
                    loading.value = true
                    error.value = ""
                    scope.launch {
                        submitCheckoutOrder(
                            firstName, lastName, city, state, address, postcode, phone, items, orderAttemptKey,
                            paymentMethod, shippingMethod, context, gatewayLauncher, order, onSessionExpired,
                            paymentError, paymentMethods, error, loading,
                        )
                    }
                },
                enabled = !loading.value && items.isNotEmpty() && shippingMethod.value.isNotBlank() && paymentMethod.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(17.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                content = ComposableSingletonsCheckoutScreen.payButtonContent,
            )
        }
    }
}

/**
 * A radio row bound to a shared selection holder. The row and its radio button both write this id,
 * and the row is selected whenever the holder equals the id.
 */
@Composable
private fun MethodRow(id: String, title: String, note: String, selected: MutableState<String>) {
    Row(
        Modifier.fillMaxWidth().selectable(selected = selected.value == id, onClick = { selected.value = id }).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected.value == id, onClick = { selected.value = id })
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Bold)
            // A blank note, such as an empty cost or description, adds no second line.
            if (note.isNotBlank()) Text(note, color = DigexMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The placed order: paid once the server confirms it, otherwise a check-again button. */
@Composable
private fun OrderStatus(
    order: OrderResult,
    verified: Boolean,
    checking: Boolean,
    statusError: String,
    onOrderCommitted: () -> Unit,
    onCheckAgain: () -> Unit,
) {
    // Shows the order's number, total and status label. Below that it shows either the confirmed
    // state or the unconfirmed state with a way to check again.
    Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("سفارش ${order.number}", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            Text("مبلغ: ${order.total} تومان")
            Text(order.statusLabel, color = DigexMuted)
            // Both the verified flag and the order's own paid flag must be true. If either is
            // false, the unconfirmed branch is shown.
            if (verified && order.paid) {
                Text("پرداخت سفارش تأیید شد.", color = DigexSuccess, fontWeight = FontWeight.ExtraBold)
                Button(onClick = onOrderCommitted, colors = ButtonDefaults.buttonColors(containerColor = DigexBlue), content = ComposableSingletonsCheckoutScreen.backToStoreButtonText)
            } else {
                Text("پرداخت هنوز تأیید نشده است.", color = DigexRed, fontWeight = FontWeight.Bold)
                if (statusError.isNotBlank()) Text(statusError, color = DigexRed)
                // The spinner replaces the check-again button while a check runs, so a second
                // check cannot be started from here.
                if (checking) CircularProgressIndicator(color = DigexBlue)
                else OutlinedButton(onClick = onCheckAgain, content = ComposableSingletonsCheckoutScreen.checkPaymentAgainButtonContent)
            }
        }
    }
}
