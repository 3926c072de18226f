/*
 * Builds the account tab: a one-time-code sign-in flow when no token is held, and otherwise a
 * profile with sub-pages for orders, addresses and favorites. AccountScreen picks the pane from
 * AppAuthState.token, so saving or clearing that state decides which pane composes. LoginPane
 * first fetches the OTP config, then sends a code, can pull the code out of an SMS through the
 * consent prompt, and verifies it; on success it saves the session before calling onAuthenticated.
 * The profile pages load their data with the token, and a session-expired error from them runs
 * endSession. Failures are reported to AppDiagnostics and shown as text, while coroutine
 * cancellation is always rethrown so work stops when the composition leaves.
 */
package ir.melvabex.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.google.android.gms.auth.api.phone.SmsRetriever
import ir.melvabex.app.data.AddressBook
import ir.melvabex.app.data.AppAddress
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppOrder
import ir.melvabex.app.data.AppSessionExpiredException
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.data.OtpConfig
import ir.melvabex.app.ui.theme.DigexBlue
import ir.melvabex.app.ui.theme.DigexMuted
import ir.melvabex.app.ui.theme.DigexRed
import ir.melvabex.app.ui.theme.DigexSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** The text shown for a failed sign-in or checkout step: no connection, the server's message, or fallback. */
internal fun authUserMessage(error: Throwable, fallback: String): String = when {
    // Any IOException counts as a connection failure and is checked before the message case, so
    // its own message is never shown.
    error is IOException -> "اتصال به اینترنت برقرار نشد؛ دوباره تلاش کنید."
    // Only an IllegalStateException with a non-blank message shows that message; a blank message
    // or any other exception type gives fallback. The isNullOrBlank check is what makes the !!
    // hold.
    error is IllegalStateException && !error.message.isNullOrBlank() -> error.message!!
    else -> fallback
}

@Composable
fun AccountScreen(onAuthenticated: () -> Unit, onOpenProduct: (Int) -> Unit) {
    // The token is read during composition: blank shows the login flow, anything else shows the
    // profile for that token.
    if (AppAuthState.token.isBlank()) LoginPane(onAuthenticated) else ProfilePane(AppAuthState.token, onOpenProduct)
}

/** Clears a session the server no longer accepts, which brings back the login. */
private fun endSession(context: Context) {
    // Runs after logout, and when the authMe, orders or addresses loads fail with
    // AppSessionExpiredException; favorites are cleared along with the auth state.
    AppAuthState.clear(context)
    FavoritesStore.clear()
}

@Composable
private fun LoginPane(onAuthenticated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until authConfig succeeds; while null, the list shows only the spinner or the
    // load error.
    var config by remember { mutableStateOf<OtpConfig?>(null) }
    // Bumping this counter reruns the config LaunchedEffect keyed on it, which is how LoadError's
    // retry works.
    var reload by remember { mutableIntStateOf(0) }
    // These are kept as MutableState objects rather than delegated values so they can be handed to
    // sendOtpCode.
    val mobile = remember { mutableStateOf("") }
    // Either "login" or "register"; it selects the tab, is sent to verifyOtp, and labels the
    // confirm button.
    val mode = remember { mutableStateOf("login") }
    val codeSent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    var code by remember { mutableStateOf("") }
    // Consent to the legal terms; the send button stays disabled until it is true.
    var accepted by remember { mutableStateOf(false) }
    var showLegal by remember { mutableStateOf(false) }
    LaunchedEffect(reload) {
        // Clearing the old error first lets a retry show the spinner, since the first item shows
        // LoadError whenever error is non-blank and config is null.
        error.value = ""
        runCatching { DigexApi.authConfig() }.onSuccess { config = it }.onFailure {
            // Cancellation is passed on so a left screen does not report it or write an error.
            if (it is CancellationException) throw it
            AppDiagnostics.reportHandled("auth", "config", it)
            error.value = authUserMessage(it, "دریافت تنظیمات ورود انجام نشد.")
        }
    }
    // Until the config arrives, the SMS pattern assumes 5 digits.
    val digits = config?.digits ?: 5
    // The consent prompt's result carries the SMS text; its first run of config.digits digits is the code.
    val consentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        // A missing result intent or extra becomes an empty string, which simply finds no match.
        val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
        // The lookarounds reject a run inside a longer number: with 5 digits, "code 12345." gives
        // 12345, while a text holding only 123456 gives no match and leaves code untouched.
        Regex("(?<!\\d)\\d{$digits}(?!\\d)").find(message)?.let { code = it.value }
    }
    // Keyed on codeSent and autofill, so SMS listening starts when the code form appears with
    // autofill on, and its disposable runs when either key changes or the pane leaves.
    DisposableEffect(codeSent.value, config?.autofill) {
        // Nothing is registered before a code is sent, or when autofill is off or the config is
        // still null (null != true).
        if (!codeSent.value || config?.autofill != true) return@DisposableEffect EmptyDisposable()
        // A null sender lets the consent prompt accept a message from any sender.
        SmsRetriever.getClient(context).startSmsUserConsent(null)
        // The receiver is given consentLauncher, whose callback above extracts the code from the
        // prompt's result.
        val receiver = SmsConsentReceiver(consentLauncher)
        // Listens for SmsRetriever's SMS_RETRIEVED_ACTION broadcasts while the effect is active.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), ContextCompat.RECEIVER_EXPORTED)
        // The returned disposable is built from the same context and receiver that were
        // registered.
        UnregisterReceiverDisposable(context, receiver)
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp)) {
        // The header and spacer are added in every state, before the config check.
        item(content = ComposableSingletonsAuthScreen.headerItem)
        item(content = ComposableSingletonsAuthScreen.spacerItem)
        val current = config
        // Without a config there is no nonce or digit count, so only a loading or error item is
        // built.
        if (current == null) {
            item {
                if (error.value.isNotBlank()) LoadError(error.value) { reload++ }
                else Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = DigexBlue) }
            }
            // Leaves the list builder early so the form item below is never added without a
            // config.
            return@LazyColumn
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (!codeSent.value) {
                    // Only "register" selects tab 1; "login" maps to tab 0.
                    PrimaryTabRow(selectedTabIndex = if (mode.value == "register") 1 else 0) {
                        Tab(selected = mode.value == "login", onClick = { mode.value = "login" }, text = ComposableSingletonsAuthScreen.loginTitle)
                        // The sign-up tab is offered only when the server config has
                        // registrationEnabled.
                        if (current.registrationEnabled) {
                            Tab(selected = mode.value == "register", onClick = { mode.value = "register" }, text = ComposableSingletonsAuthScreen.signUpTitle)
                        }
                    }
                    OutlinedTextField(
                        value = mobile.value,
                        onValueChange = { value -> mobile.value = value.filter(Char::isDigit).take(11) },
                        modifier = Modifier.fillMaxWidth(),
                        label = ComposableSingletonsAuthScreen.phoneNumberLabel,
                        placeholder = ComposableSingletonsAuthScreen.phonePlaceholder,
                        leadingIcon = ComposableSingletonsAuthScreen.phoneIcon,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                    )
                    LegalConsentRow(accepted, { accepted = it }, { showLegal = true })
                    // loading is set before the launch, so the enabled check blocks a second tap
                    // while sendOtpCode runs with the shared states.
                    Button(
                        onClick = {
                            error.value = ""
                            loading.value = true
                            scope.launch { sendOtpCode(current, mobile, mode, codeSent, error, loading) }
                        },
                        enabled = accepted && mobile.value.isNotBlank() && !loading.value,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                        content = ComposableSingletonsAuthScreen.sendButtonText,
                    )
                } else {
                    // The code form replaces the tabs and phone field once codeSent is true.
                    Text("کد ${current.digits} رقمی ارسال‌شده به ${mobile.value} را وارد کنید.")
                    OutlinedTextField(
                        value = code,
                        onValueChange = { value -> code = value.filter(Char::isDigit).take(current.digits) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("کد تایید") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                    Button(
                        onClick = {
                            error.value = ""
                            loading.value = true
                            scope.launch {
                                // The nonce from the config fetched at the start goes along with
                                // the number, code and mode.
                                runCatching { DigexApi.verifyOtp(mobile.value, code, mode.value, current.nonce) }
                                    .onSuccess {
                                        // The session is saved before onAuthenticated, so whatever
                                        // that callback shows already sees the stored session.
                                        AppAuthState.save(context, it)
                                        onAuthenticated()
                                    }
                                    .onFailure {
                                        // Cancellation skips the report and the error text.
                                        if (it is CancellationException) throw it
                                        AppDiagnostics.reportHandled("auth", "verify_otp", it)
                                        error.value = authUserMessage(it, "ورود انجام نشد؛ دوباره تلاش کنید.")
                                    }
                                // Runs after success and after a handled failure alike,
                                // re-enabling the buttons.
                                loading.value = false
                            }
                        },
                        enabled = code.length == current.digits && !loading.value,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                    ) { Text(if (mode.value == "register") "تایید و عضویت" else "تایید و ورود") }
                    // Going back to edit the number also clears the typed code and error; turning
                    // codeSent off ends the SMS listening effect.
                    TextButton(onClick = {
                        codeSent.value = false
                        code = ""
                        error.value = ""
                    }, content = ComposableSingletonsAuthScreen.editPhoneButtonText)
                }
                // Error text appears under whichever form is showing.
                if (error.value.isNotBlank()) Text(error.value, color = DigexRed, fontWeight = FontWeight.Bold)
            }
        }
    }
    // The legal dialog is composed outside the list, so it sits above the whole pane.
    if (showLegal) LegalDocumentDialog(LegalDocument.PrivacyAndTerms) { showLegal = false }
}

@Composable
private fun ProfilePane(token: String, onOpenProduct: (Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null shows the menu; any other value replaces the whole pane with that sub-page, whose back
    // action sets it to null again.
    var page by remember { mutableStateOf<AccountPage?>(null) }
    LaunchedEffect(token) {
        // Refreshes the stored profile once per token; the result is passed to
        // AppAuthState.update.
        runCatching { DigexApi.authMe(token) }.onSuccess { AppAuthState.update(it, context) }.onFailure {
            if (it is CancellationException) throw it
            // An expired session is cleared; other failures are only reported, leaving the stored
            // profile on screen.
            if (it is AppSessionExpiredException) endSession(context)
            else AppDiagnostics.reportHandled("account", "me", it)
        }
    }
    when (page) {
        // Returning here keeps the menu below from composing while a sub-page is open.
        AccountPage.Orders -> return OrdersPage(token) { page = null }
        AccountPage.Addresses -> return AddressesPage(token) { page = null }
        AccountPage.Favorites -> return AccountFavoritesScreen(token, { page = null }, onOpenProduct)
        null -> Unit
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item(content = ComposableSingletonsAuthScreen.headerItem)
        item {
            Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
                Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(AppAuthState.avatarUrl, null, Modifier.size(58.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(AppAuthState.name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                        Text(AppAuthState.mobile, color = DigexMuted)
                    }
                }
            }
        }
        // The edit button appears only when a profile URL is known, and opens it with ACTION_VIEW
        // outside the app.
        if (AppAuthState.profileUrl.isNotBlank()) item {
            OutlinedButton(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppAuthState.profileUrl))) },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsAuthScreen.editProfileButtonContent,
            )
        }
        // Each menu row only sets page; the when above then shows the chosen sub-page.
        item { AccountMenu(Icons.AutoMirrored.Outlined.ReceiptLong, "سفارش‌های من", "پیگیری و مشاهده سفارش‌ها") { page = AccountPage.Orders } }
        item { AccountMenu(Icons.Outlined.LocationOn, "آدرس‌ها", "مدیریت آدرس‌های ارسال") { page = AccountPage.Addresses } }
        item { AccountMenu(Icons.Outlined.FavoriteBorder, "علاقه‌مندی‌ها", "محصولاتی که ذخیره کردی") { page = AccountPage.Favorites } }
        item {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // The local session is cleared only after logoutSession returns, within
                        // the same coroutine.
                        logoutSession(token)
                        endSession(context)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsAuthScreen.logoutButtonContent,
            )
        }
    }
}

@Composable
private fun PageHeader(title: String, onBack: () -> Unit) {
    // Back button followed by the page title, shared by the sub-pages.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = ComposableSingletonsAuthScreen.backIcon)
        Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
    }
}

@Composable
private fun OrdersPage(token: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // null means the orders have not arrived yet.
    var orders by remember { mutableStateOf<List<AppOrder>?>(null) }
    var error by remember { mutableStateOf("") }
    LaunchedEffect(token) {
        runCatching { DigexApi.orders(token) }.onSuccess { orders = it }.onFailure {
            if (it is CancellationException) throw it
            // An expired session ends it and returns early, so no error text is set.
            if (it is AppSessionExpiredException) return@onFailure endSession(context)
            AppDiagnostics.reportHandled("account", "orders", it)
            // The exception's own message is shown, or the fallback when it has none.
            error = it.message ?: "دریافت سفارش‌ها انجام نشد."
        }
    }
    // Opens a payment URL with ACTION_VIEW; OpenPaymentAction gets it together with each order.
    val openPayment = { url: String -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PageHeader("سفارش‌های من", onBack) }
        val list = orders
        // Cases are checked in order: error, then loading, then empty, then the list.
        when {
            error.isNotBlank() -> item { Text(error, color = DigexRed, fontWeight = FontWeight.Bold) }
            list == null -> item { CircularProgressIndicator(color = DigexBlue) }
            list.isEmpty() -> item { LiveEmpty("هنوز سفارشی ثبت نکرده‌اید") }
            else -> items(list, key = { it.id }) { order ->
                Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 1.dp) {
                    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row {
                            Text("سفارش ${order.number}", Modifier.weight(1f), fontWeight = FontWeight.ExtraBold)
                            // Paid orders show their status in the success color, others in blue.
                            Text(order.statusLabel, color = if (order.paid) DigexSuccess else DigexBlue, fontWeight = FontWeight.Bold)
                        }
                        Text("${order.date} · ${order.itemsCount} کالا", color = DigexMuted)
                        Text("${order.total} تومان", fontWeight = FontWeight.Bold)
                        // Continue-payment is offered only for an unpaid order that needs payment
                        // and has a payment URL.
                        if (!order.paid && order.needsPayment && order.paymentUrl.isNotBlank()) {
                            Button(
                                onClick = OpenPaymentAction(openPayment, order),
                                colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                                content = ComposableSingletonsAuthScreen.continuePaymentButtonText,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AddressesPage(token: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts with empty billing and shipping entries; loaded, not this value, tells whether the
    // server copy has arrived.
    val bookState = remember { mutableStateOf(AddressBook(AppAddress("billing"), AppAddress("shipping"))) }
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // "billing" or "shipping"; the chips set it and the fill effect reads it.
    val selectedType = remember { mutableStateOf("billing") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val address1 = remember { mutableStateOf("") }
    val postcode = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    LaunchedEffect(token) {
        runCatching { DigexApi.addresses(token) }.onSuccess {
            // The book is stored before loaded is set, so the form never shows the placeholder as
            // loaded.
            bookState.value = it
            loaded = true
        }.onFailure {
            if (it is CancellationException) throw it
            // An expired session ends it without error text.
            if (it is AppSessionExpiredException) return@onFailure endSession(context)
            AppDiagnostics.reportHandled("account", "addresses", it)
            error = it.message ?: "دریافت آدرس‌ها انجام نشد."
        }
    }
    val book = bookState.value
    // The form is filled from the chosen address whenever the type or the book changes.
    LaunchedEffect(book, selectedType.value) {
        // Any type other than "shipping" reads the billing entry. Switching chips refills all
        // fields, so unsaved edits are lost.
        val address = if (selectedType.value == "shipping") book.shipping else book.billing
        firstName.value = address.firstName
        lastName.value = address.lastName
        city.value = address.city
        address1.value = address.address1
        postcode.value = address.postcode
        phone.value = address.phone
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PageHeader("آدرس‌ها", onBack) }
        when {
            // Error takes precedence over loading; the form is built only after a successful load.
            error.isNotBlank() -> item { Text(error, color = DigexRed, fontWeight = FontWeight.Bold) }
            !loaded -> item { CircularProgressIndicator(color = DigexBlue) }
            else -> item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = selectedType.value == "billing", onClick = { selectedType.value = "billing" }, label = { Text("آدرس صورتحساب") })
                        FilterChip(selected = selectedType.value == "shipping", onClick = { selectedType.value = "shipping" }, label = { Text("آدرس ارسال") })
                    }
                    AddressField(firstName, ComposableSingletonsAuthScreen.nameLabel)
                    AddressField(lastName, ComposableSingletonsAuthScreen.lastNameLabel)
                    AddressField(city, ComposableSingletonsAuthScreen.cityLabel)
                    AddressField(address1, ComposableSingletonsAuthScreen.fullAddressLabel)
                    AddressField(postcode, ComposableSingletonsAuthScreen.postalCodeLabel)
                    AddressField(phone, ComposableSingletonsAuthScreen.phoneNumberFieldLabel)
                    // saving disables the button until saveAddress finishes; the previous message
                    // is cleared first.
                    Button(
                        onClick = {
                            saving.value = true
                            message.value = ""
                            scope.launch {
                                // saveAddress receives the book read in this composition along
                                // with bookState, the field states, the chosen type and the
                                // message and saving states.
                                saveAddress(token, selectedType, firstName, lastName, city, address1, postcode, phone, book, bookState, message, saving)
                            }
                        },
                        enabled = !saving.value,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DigexBlue),
                    ) { Text("ذخیره آدرس", fontWeight = FontWeight.ExtraBold) }
                    // Shows the message from the save, if any.
                    if (message.value.isNotBlank()) Text(message.value, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** A one-line text field of an address form. */
@Composable
internal fun AddressField(state: MutableState<String>, label: @Composable () -> Unit) {
    // Every keystroke is written to the shared state unchanged, with no filtering.
    OutlinedTextField(value = state.value, onValueChange = { state.value = it }, modifier = Modifier.fillMaxWidth(), label = label, singleLine = true)
}
