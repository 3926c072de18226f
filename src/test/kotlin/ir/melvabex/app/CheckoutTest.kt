/*
 * Runs checkout from the cart through to the payment result against the stub server, and exercises
 * PaymentGatewayActivity on its own through Robolectric. Stub endpoints read back the orders the
 * server stored. They also make a path fail, expire a token, disable a gateway or mark an order
 * paid, so each screen step can be checked against server state. openCheckout needs a signed-in
 * token and waits for both the shipping and the payment options to load.
 */
package ir.melvabex.app

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import ir.melvabex.app.data.AppAddress
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.AppAuthState
import ir.melvabex.app.ui.CartStore
import ir.melvabex.app.ui.PaymentGatewayActivity
import ir.melvabex.app.ui.PaymentGatewayActivity.Companion.EXTRA_ORDER_ID
import ir.melvabex.app.ui.PaymentGatewayActivity.Companion.EXTRA_URL
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

/** Checkout from the cart against the stub server, and the payment gateway activity on its own. */
class CheckoutTest : AppTest() {
    private val zarinpal = "زرین\u200cپال"
    private val mellat = "به\u200cپرداخت ملت"
    private val pay = "پرداخت امن سفارش"
    private val checkAgain = "بررسی دوباره وضعیت پرداخت"

    /**
     * All orders the stub server holds, as a JSON array.
     */
    private fun orders() = JSONArray(StubServer.get("stub/orders"))

    /** Signs in, puts product 101 in the cart and opens checkout from the cart tab; returns the token. */
    private fun openCheckout(token: String = signIn()): String {
        // The product is fetched off the UI thread and then added on it.
        val product = runBlocking { DigexApi.product(101) }
        app.runOnUiThread { CartStore.add(product) }
        app.onNodeWithText("سبد").performClick()
        app.onNodeWithText("ادامه و ثبت سفارش").performClick()
        waitForText("پست پیشتاز")
        // Scrolls down to the payment options so they are composed before the wait for the other
        // option.
        scrollTo(mellat)
        waitForText(zarinpal)
        return token
    }

    @Test
    fun checkoutCreatesOneOrderAndShowsItPaidOnlyAfterTheBank() {
        val address = listOf("سارا", "رضایی", "شیراز", "فارس", "خیابان زند ۱۲", "7134567890", "09131234567")
        val token = signIn()
        // The billing address is saved on the server before checkout, so the form has to show it.
        // The positional arguments take the list's entries, and blanks and IR fill the remaining
        // fields.
        runBlocking { DigexApi.saveAddress(token, AppAddress("billing", address[0], address[1], "", address[4], "", address[2], address[3], address[5], "IR", address[6])) }
        openCheckout(token)
        // These shipping and payment options start out selected without any tap.
        app.onNodeWithText("پست پیشتاز").assertIsSelected()
        app.onNodeWithText(zarinpal).assertIsSelected()
        app.onNodeWithText("تیپاکس").performClick()
        app.onNodeWithText(mellat).performClick()
        app.onNode(hasScrollAction()).performScrollToNode(hasText(address[0]))
        address.forEach { app.onNodeWithText(it).assertExists() }

        scrollTo(pay).performClick()
        val shadow = shadowOf(app.activity)
        // Other requests (the start's permission request) are skipped until the gateway opens.
        var started: IntentForResult? = null
        app.waitUntil(10_000) {
            // Only a start whose component is PaymentGatewayActivity is kept; any other start is
            // consumed and ignored.
            started = shadow.nextStartedActivityForResult?.takeIf { it.intent.component?.className == PaymentGatewayActivity::class.java.name }
            started != null
        }
        val intent = started!!.intent
        val order = orders().getJSONObject(0)
        val id = order.getInt("id")
        // The taps were recorded as tipax:2 and behpardakht, and the city comes from the saved
        // address.
        assertEquals(listOf("tipax:2", "behpardakht", "شیراز"), listOf(order["shipping_method"], order["payment_method"], order.getJSONObject("address")["city"]))
        assertEquals(id, intent.getIntExtra(EXTRA_ORDER_ID, 0))
        // The gateway URL carries the order id and the server's total as query parameters.
        assertEquals("https://gateway.example/pay?order_id=$id&amount=${order["total"]}", intent.getStringExtra(EXTRA_URL))
        // A repeated submit with the attempt's key returns the same order.
        val again = runBlocking { DigexApi.createOrder(token, listOf(101 to 1), emptyMap(), "behpardakht", "tipax:2", order.getString("idempotency_key")) }
        // The same id and a count of one stored order show that the key made the repeated submit
        // idempotent.
        assertEquals(listOf(id, 1), listOf(again.id, orders().length()))

        // The gateway's return starts a check with the server; a failed check is not taken as paid.
        StubServer.post("stub/fail", JSONObject().put("path", "orders/$id"))
        // Even a cancelled result starts the status check, and the check fails on the stubbed
        // path.
        app.runOnUiThread { shadow.receiveResult(intent, Activity.RESULT_CANCELED, null) }
        waitForText("وضعیت پرداخت از سایت دریافت نشد", substring = true)
        // Checked again before the bank has been paid: still not verified (the button is back once done).
        app.onNodeWithText(checkAgain).performClick()
        app.waitForIdle()
        waitForText(checkAgain)
        // Until stub/bank/pay has run, the check reports the payment as unconfirmed and offers no
        // way back to the shop.
        app.onNodeWithText("پرداخت هنوز تأیید نشده است.").assertExists()
        app.onNodeWithText("بازگشت به فروشگاه").assertDoesNotExist()

        // Marks the order as paid at the stub bank, so the next check confirms it.
        StubServer.post("stub/bank/pay", JSONObject().put("order_id", id))
        app.onNodeWithText(checkAgain).performClick()
        waitForText("بازگشت به فروشگاه")
        app.onNodeWithText("پرداخت سفارش تأیید شد.").assertExists()
        app.onNodeWithText("سفارش $id").assertExists()
        app.onNodeWithText("بازگشت به فروشگاه").performClick()
        waitForText("جشنواره ساب ووفر")
        // Going back to the shop after a confirmed payment leaves the cart empty.
        assertTrue(CartStore.lines.isEmpty())
    }

    @Test
    fun rejectedGatewayReloadsTheMethodsAndExpiredSessionGoesToLogin() {
        val token = openCheckout()
        // Disabling zarinpal on the server makes the submit fail. The app reloads the methods
        // without zarinpal and keeps pay disabled until another method is chosen.
        StubServer.post("stub/gateway", JSONObject().put("id", "zarinpal").put("enabled", false))
        scrollTo(pay).performClick()
        waitForText("فهرست تازه شد", substring = true)
        app.onNodeWithText(zarinpal).assertDoesNotExist()
        scrollTo(pay).assertIsNotEnabled()
        // The rejected submit created no order.
        assertEquals(0, orders().length())

        // With the token expired, submitting sends the user to login, clears the token and still
        // creates no order.
        StubServer.post("stub/expire", JSONObject().put("token", token))
        scrollTo(mellat).performClick()
        scrollTo(pay).performClick()
        waitForText("ورود")
        assertEquals("", AppAuthState.token)
        assertEquals(0, orders().length())
    }

    @Test
    fun gatewayActivityRefusesUnsafeStartsAndFinishesOnReturnOrBack() {
        // Builds the activity with the given extras and runs only its create step before returning
        // it.
        fun start(url: String, orderId: Int = 7) = Robolectric.buildActivity(
            PaymentGatewayActivity::class.java,
            Intent(app.activity, PaymentGatewayActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_ORDER_ID, orderId),
        ).create().get()
        val gateway = "https://gateway.example/pay?order_id=7"
        // A plain http URL, or an order id of 0, makes the activity finish at once.
        assertTrue(start("http://gateway.example/pay?order_id=7").isFinishing)
        assertTrue(start(gateway, orderId = 0).isFinishing)
        // Routes one URL as the gateway page navigates to it; returns whether the activity finished.
        fun navigate(url: String): Boolean {
            val activity = start(gateway)
            // The WebView is reached through the content view's first child and then that child's
            // first child, so this breaks if the view nesting changes.
            val web = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
            assertEquals(gateway, shadowOf(web).lastLoadedUrl)
            assertFalse(activity.isFinishing)
            // Calls the client's String overload directly, the way the WebView would for a
            // navigation.
            @Suppress("DEPRECATION") shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
            return activity.isFinishing
        }
        // A return to the merchant's order-received page; each call appends the order id, and 7
        // matches the started order.
        val merchantReturn = "${StubServer.base}checkout/order-received/7/?digex_app_payment_return=1&key=x&order_id="
        assertTrue(navigate(merchantReturn + 7))
        assertTrue(navigate("digex://payment-result?order_id=7"))
        // A bank app's intent link is opened as a browsable link only.
        assertFalse(navigate("intent://pay#Intent;scheme=bank;package=ir.bank.app;end"))
        val opened = shadowOf(app.activity).nextStartedActivity
        assertEquals(listOf("bank://pay", "ir.bank.app", "true"), listOf("${opened.data}", opened.`package`, "${opened.hasCategory(Intent.CATEGORY_BROWSABLE)}"))
        // Pressing back finishes the activity.
        @Suppress("DEPRECATION") assertTrue(start(gateway).apply { onBackPressed() }.isFinishing)
    }
}
