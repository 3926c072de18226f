/*
 * Calls DigexApi directly against the stub server under Robolectric, covering the catalogue, the
 * account, checkout and how failures reach callers. Before each test the stub is reset and
 * AppDiagnostics is initialised with the application context. signIn runs the OTP flow by reading
 * the sent code back from the stub's SMS record, then returns the session token. fails runs a
 * suspending call under runBlocking and returns the exception that assertThrows caught, so its
 * message can be checked.
 */
package ir.melvabex.app.data

import androidx.test.core.app.ApplicationProvider
import ir.melvabex.app.StubServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** DigexApi's calls against the stub store server, and the error branches its callers rest on. */
@RunWith(RobolectricTestRunner::class)
class DigexApiTest {
    private val base = StubServer.base // starts the server and sets digex.server before DigexApi loads
    private val mobile = "09120000001"
    /**
     * A minimal address sent with shipping, payment and order calls.
     */
    private val address = mapOf("first_name" to "علی", "city" to "تهران")

    @Before
    fun reset() {
        // Tests here change the stub (failures, expired tokens, gateways, category images,
        // orders), so each test starts from a reset.
        StubServer.post("stub/reset")
        AppDiagnostics.initialize(ApplicationProvider.getApplicationContext())
    }

    private fun signIn(): String = runBlocking {
        val config = DigexApi.authConfig()
        // The stub asks for 5 digits with a 120-second expiry. The wrong code "00000" used later
        // has the same length.
        assertEquals(listOf(5, 120), listOf(config.digits, config.expiresIn))
        assertTrue(DigexApi.sendOtp(mobile, "login", config.nonce).contains(mobile))
        val code = JSONObject(StubServer.get("stub/sms?mobile=$mobile")).getString("code")
        val session = DigexApi.verifyOtp(mobile, code, "login", config.nonce)
        // created false marks an existing account rather than a new registration.
        assertEquals(listOf("مشتری نمونه", mobile, "false"), listOf(session.name, session.mobile, "${session.created}"))
        session.token
    }

    private fun <T : Throwable> fails(type: Class<T>, call: suspend () -> Unit): T = assertThrows(type) { runBlocking { call() } }

    @Test
    fun catalogueCallsReadTheServerAndRewriteItsHost() = runBlocking {
        val home = DigexApi.home()
        // Sections are compared after sorting by order, so the map's own order does not matter:
        // banners 1 through latest 4.
        assertEquals(listOf("banners" to 1, "categories" to 2, "featured" to 3, "latest" to 4), home.sections.map { it.key to it.value.order }.sortedBy { it.second })
        val banner = home.banners.first()
        assertEquals(listOf("1", "جشنواره ساب ووفر", "11", "subwoofer"), listOf("${banner.id}", banner.title, "${banner.categoryId}", banner.categorySlug))
        // The image URL uses the stub's base host.
        assertEquals("${base}wp-content/uploads/banner-1-mobile.png", banner.mobileImage)
        assertEquals(listOf(10, 20), home.categories.map { it.id })
        assertEquals(listOf(107, 105, 103, 101), home.featuredProducts.map { it.id })
        // 106 has no price: it goes after the priced products, which keep the server's newest-first order.
        assertEquals(listOf(109, 108, 107, 105, 104, 103, 102, 106), home.latestProducts.map { it.id })

        val tree = DigexApi.categories()
        assertEquals(listOf(10 to listOf(11, 12), 20 to listOf(21, 22)), tree.map { it.id to it.children.map(AppCategory::id) })
        // Category 10 counts 4 products, and its first child, 11, counts 2.
        assertEquals(listOf(4, 2), tree.first().let { listOf(it.count, it.children.first().count) })
        assertEquals("${base}wp-content/uploads/cat-audio.png", tree.first().image)
        // Categories without an image go last, at each level.
        StubServer.post("stub/category", JSONObject().put("id", 10).put("image", ""))
        StubServer.post("stub/category", JSONObject().put("id", 21).put("image", ""))
        // With images cleared on 10 and 21, each of them moves behind its imaged sibling: the top
        // level goes from 10, 20 to 20, 10, and the children of 20 go from 21, 22 to 22, 21.
        assertEquals(listOf(20 to listOf(22, 21), 10 to listOf(11, 12)), DigexApi.categories().map { it.id to it.children.map(AppCategory::id) })

        assertEquals(listOf(105, 106), DigexApi.products(search = "پخش تصویری").map { it.id })
        // Category filtering accepts both a numeric id ("22") and a slug ("subwoofer").
        assertEquals(listOf(109, 108, 107), DigexApi.products(category = "22").map { it.id })
        assertEquals(listOf(102, 101), DigexApi.products(category = "subwoofer").map { it.id })
        val product = DigexApi.product(102)
        // Prices are strings. Product 102 is on sale at 8450000 against 9800000.
        assertEquals(listOf("8450000", "9800000", "true"), listOf(product.price, product.regularPrice, "${product.onSale}"))
        assertEquals("${base}product/jbl-stage-1210/", product.permalink)

        val notifications = DigexApi.notifications()
        // Notifications come newest first.
        assertEquals(listOf(2, 1), notifications.map { it.id })
        // The notification links product 102 and its permalink on the base host.
        assertEquals(listOf("offer", "#e53935", "102", "${base}product/jbl-stage-1210/"), notifications.first().let { listOf(it.type, it.color, "${it.productId}", it.link) })
    }

    @Test
    fun accountCallsFollowTheSignedInUserUntilLogout() {
        val token = signIn()
        runBlocking {
            val me = DigexApi.authMe(token)
            assertEquals(listOf("1", "مشتری نمونه", mobile), listOf("${me.id}", me.name, me.mobile))
            assertEquals("${base}wp-content/uploads/avatar.png", me.avatarUrl)
            // A new user's billing address holds only the mobile as phone.
            assertEquals(AppAddress("billing", phone = mobile), DigexApi.addresses(token).billing)
            val shipping = AppAddress("shipping", "علی", "رضایی", address1 = "خیابان آزادی ۱۰", city = "تهران", postcode = "1234567890")
            // saveAddress returns the saved address, and a read afterwards shows the same shipping
            // address.
            assertEquals(shipping, DigexApi.saveAddress(token, shipping))
            assertEquals(shipping, DigexApi.addresses(token).shipping)

            assertTrue(DigexApi.favorites(token).isEmpty())
            // setFavorite returns true after adding and false after removing.
            assertTrue(DigexApi.setFavorite(token, 106, true))
            assertTrue(DigexApi.setFavorite(token, 102, true))
            assertEquals(listOf(102, 106), DigexApi.favorites(token).map { it.id })
            assertFalse(DigexApi.setFavorite(token, 102, false))
            assertEquals(listOf(106), DigexApi.favorites(token).map { it.id })

            DigexApi.logout(token)
        }
        // After logout, the token is rejected as an expired session.
        fails(AppSessionExpiredException::class.java) { DigexApi.authMe(token) }
    }

    @Test
    fun checkoutCallsPriceTheCartAndCreateOneOrderPerKey() {
        val token = signIn()
        val items = listOf(101 to 2, 102 to 1)
        runBlocking {
            val shipping = DigexApi.shippingMethods(token, items, address)
            assertEquals(listOf("flat_rate:1", "tipax:2", "local_pickup:3"), shipping.items.map { it.id })
            assertEquals(listOf("flat_rate:1", "450000"), listOf(shipping.defaultId, shipping.items.first().cost))
            val payment = DigexApi.paymentMethods(token, items, address)
            assertEquals(listOf("zarinpal", "behpardakht"), payment.items.map { it.id })
            assertEquals("zarinpal", payment.defaultId)

            val order = DigexApi.createOrder(token, items, address, "zarinpal", "flat_rate:1", "key-1")
            // Worked total: 2 × 12 900 000 + 8 450 000 + 450 000 (flat rate) = 34 700 000.
            assertEquals("${12_900_000 * 2 + 8_450_000 + 450_000}", order.total)
            // Reusing "key-1" gives back the same order instead of creating a second one.
            assertEquals(order, DigexApi.createOrder(token, items, address, "zarinpal", "flat_rate:1", "key-1"))
            val second = DigexApi.createOrder(token, listOf(104 to 1), address, "behpardakht", "local_pickup:3", "key-2")
            // A new key creates the next order id, with a total of 2450000.
            assertEquals(listOf("${order.id + 1}", "2450000"), listOf("${second.id}", second.total))

            // Orders are listed newest first. itemsCount 3 is the quantities 2 + 1 of the first
            // order.
            assertEquals(listOf(second.id to 1, order.id to 3), DigexApi.orders(token).map { it.id to it.itemsCount })
            val read = DigexApi.order(token, order.id)
            assertEquals(order, read)
            assertEquals(listOf("false", "true"), listOf("${read.paid}", "${read.needsPayment}"))
            // An unpaid order needs payment, and its payment URL carries the order id.
            assertTrue(read.paymentUrl.startsWith("https://gateway.example/pay?order_id=${order.id}"))
        }
    }

    @Test
    fun errorsReachCallersAsTheirOwnExceptions() {
        val token = signIn()
        val items = listOf(101 to 1)
        // A dead token: 401 on both authorized GET and POST.
        StubServer.post("stub/expire", JSONObject().put("token", token))
        fails(AppSessionExpiredException::class.java) { DigexApi.orders(token) }
        fails(AppSessionExpiredException::class.java) { DigexApi.createOrder(token, items, address, "zarinpal", "flat_rate:1", "k") }

        val live = signIn()
        // A 401 with an empty body is still an expired session.
        StubServer.post("stub/fail", JSONObject().put("path", "orders").put("status", 401).put("empty", true))
        fails(AppSessionExpiredException::class.java) { DigexApi.orders(live) }
        StubServer.post("stub/fail", JSONObject().put("path", "orders/create").put("status", 401).put("empty", true))
        fails(AppSessionExpiredException::class.java) { DigexApi.createOrder(live, items, address, "zarinpal", "flat_rate:1", "k") }
        // With the gateway disabled, createOrder throws its own exception type with the server's
        // message.
        StubServer.post("stub/gateway", JSONObject().put("id", "zarinpal").put("enabled", false))
        val gateway = fails(AppPaymentMethodUnavailableException::class.java) { DigexApi.createOrder(live, items, address, "zarinpal", "flat_rate:1", "k") }
        assertEquals("درگاه پرداخت انتخاب‌شده فعال نیست.", gateway.message)
        // Other code+message bodies carry the server's message.
        val shipping = fails(IllegalStateException::class.java) { DigexApi.createOrder(live, items, address, "behpardakht", "none", "k") }
        assertEquals("روش ارسال انتخاب‌شده معتبر نیست.", shipping.message)
        // Order 999 does not exist, and its message is passed on as well.
        assertEquals("سفارش یافت نشد.", fails(IllegalStateException::class.java) { DigexApi.order(live, 999) }.message)

        // A public GET drops the body for one fixed message.
        val fixed = "دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید."
        // An unknown product and a 503 on home both end in the fixed message, not the server's
        // own.
        assertEquals(fixed, fails(IllegalStateException::class.java) { DigexApi.product(999) }.message)
        StubServer.post("stub/fail", JSONObject().put("path", "home").put("status", 503))
        assertEquals(fixed, fails(IllegalStateException::class.java) { DigexApi.home() }.message)

        // Sign-in errors carry data.message.
        val nonce = runBlocking { DigexApi.authConfig().nonce }
        // Sending a code to an unknown mobile fails with the server's message.
        val unknown = fails(IllegalStateException::class.java) { DigexApi.sendOtp("09129999999", "login", nonce) }
        assertEquals("حسابی با این شماره یافت نشد؛ ابتدا ثبت‌نام کنید.", unknown.message)
        // A wrong code fails with the message for an invalid or expired code.
        val wrong = fails(IllegalStateException::class.java) { DigexApi.verifyOtp(mobile, "00000", "login", nonce) }
        assertEquals("کد تایید صحیح نیست یا منقضی شده است.", wrong.message)
    }
}
