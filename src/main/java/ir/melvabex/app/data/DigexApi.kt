/*
 * Talks to the store server over HttpURLConnection and turns its JSON into app models. Each public
 * suspend function moves one call onto Dispatchers.IO and hands it to a fetch helper. The request
 * helpers (get, getAuthorized, postJsonAuthorized, postPublicJson and postForm) build URLs from
 * STORE_URL or API_BASE, send the request, read the body as UTF-8 and throw on any non-2xx status.
 * The parsers read fields with optX defaults and pass every image or link through assetUrl, so
 * store-hosted links follow the configured server. STORE_URL and API_BASE are the only shared
 * state, and both are fixed once the object initializes.
 */
package ir.melvabex.app.data

import ir.melvabex.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object DigexApi {
    /**
     * The server setting, read here alone: the system property "digex.server" (for example
     * http://127.0.0.1:8765/) points every server URL of the app at that server.
     */
    internal val STORE_URL: String = System.getProperty("digex.server", "https://shop.example/")
    internal val API_BASE = "${STORE_URL}wp-json/store-app/v1/"

    /**
     * Each wrapper runs its fetch helper on Dispatchers.IO so the blocking connection work leaves
     * the caller's dispatcher. Any exception the helper throws reaches the caller unchanged.
     */
    suspend fun home(): HomePayload = withContext(Dispatchers.IO) { fetchHome() }
    suspend fun notifications(): List<AppNotification> = withContext(Dispatchers.IO) { fetchNotifications() }
    suspend fun categories(): List<AppCategory> = withContext(Dispatchers.IO) { fetchCategories() }
    /**
     * With the empty defaults, no search or category value is supplied to fetchProducts.
     */
    suspend fun products(search: String = "", category: String = ""): List<AppProduct> = withContext(Dispatchers.IO) { fetchProducts(search, category) }
    suspend fun product(id: Int): AppProduct = withContext(Dispatchers.IO) { fetchProduct(id) }
    suspend fun authConfig(): OtpConfig = withContext(Dispatchers.IO) { fetchAuthConfig() }
    /**
     * The wrapper takes mobile first, but the helper takes nonce first. Keep this argument mapping
     * in step if either signature changes.
     */
    suspend fun sendOtp(mobile: String, mode: String, nonce: String): String = withContext(Dispatchers.IO) { fetchSendOtp(nonce, mobile, mode) }
    suspend fun verifyOtp(mobile: String, code: String, mode: String, nonce: String): OtpSession = withContext(Dispatchers.IO) { fetchVerifyOtp(nonce, mobile, code, mode) }
    /**
     * The idempotencyKey is passed as the first argument of fetchCreateOrder, ahead of the token.
     */
    suspend fun createOrder(
        token: String,
        items: List<Pair<Int, Int>>,
        address: Map<String, String>,
        paymentMethod: String,
        shippingMethod: String,
        idempotencyKey: String
    ): OrderResult = withContext(Dispatchers.IO) { fetchCreateOrder(idempotencyKey, token, items, address, paymentMethod, shippingMethod) }
    suspend fun shippingMethods(token: String, items: List<Pair<Int, Int>>, address: Map<String, String>): ShippingOptions =
        withContext(Dispatchers.IO) { fetchShippingMethods(items, address, token) }
    suspend fun paymentMethods(token: String, items: List<Pair<Int, Int>>, address: Map<String, String>): PaymentOptions =
        withContext(Dispatchers.IO) { fetchPaymentMethods(items, address, token) }
    suspend fun favorites(token: String): List<AppProduct> = withContext(Dispatchers.IO) { fetchFavorites(token) }
    suspend fun setFavorite(token: String, productId: Int, favorite: Boolean): Boolean =
        withContext(Dispatchers.IO) { fetchSetFavorite(productId, favorite, token) }
    suspend fun order(token: String, orderId: Int): OrderResult = withContext(Dispatchers.IO) { fetchOrder(orderId, token) }
    suspend fun orders(token: String): List<AppOrder> = withContext(Dispatchers.IO) { fetchOrders(token) }
    suspend fun authMe(token: String): AccountProfile = withContext(Dispatchers.IO) { fetchAuthMe(token) }
    suspend fun addresses(token: String): AddressBook = withContext(Dispatchers.IO) { fetchAddresses(token) }
    suspend fun saveAddress(token: String, address: AppAddress): AppAddress = withContext(Dispatchers.IO) { fetchSaveAddress(address, token) }

    /**
     * The type comes from the caller, not from the JSON. Absent fields become empty strings,
     * except country, which falls back to "IR".
     */
    internal fun parseAddress(json: JSONObject, type: String): AppAddress = AppAddress(
        type,
        json.optString("first_name"),
        json.optString("last_name"),
        json.optString("company"),
        json.optString("address_1"),
        json.optString("address_2"),
        json.optString("city"),
        json.optString("state"),
        json.optString("postcode"),
        json.optString("country", "IR"),
        json.optString("phone")
    )

    /**
     * Whatever fetchLogout returns is discarded; only its exceptions reach the caller.
     */
    suspend fun logout(token: String) {
        withContext(Dispatchers.IO) { fetchLogout(token) }
    }

    /**
     * Public GET with a 10 s connect and 20 s read timeout. A 2xx body is returned as raw text,
     * and the caller parses it. On any other status the error body is read but not used: the
     * failure is reported to AppDiagnostics and a fixed user message is thrown.
     */
    internal fun get(path: String): String {
        val endpoint = URL("${API_BASE}$path")
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        try {
            // Reading responseCode is what sends the request. A network IOException here
            // propagates, and the finally block still disconnects.
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            // The error stream can be null, and a null stream reads as an empty body.
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                AppDiagnostics.reportHttp(path, status, endpoint.toString(), "Public API request failed")
                throw IllegalStateException("دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید.")
            }
            return text
        } finally {
            connection.disconnect()
        }
    }
    /**
     * Same flow as get, plus a Bearer token. For a non-2xx response, the message is the body's
     * non-blank "message" field. If the body is not a JSON object or the field is blank, a fixed
     * fallback is used. For example, 403 with {"message":"x"} throws "x", while an HTML error page
     * throws the fallback.
     */
    internal fun getAuthorized(path: String, token: String): String {
        val endpoint = URL("${API_BASE}$path")
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        try {
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                val message = runCatching { JSONObject(body).optString("message").ifBlank { null } }
                    .getOrNull() ?: "خطا در دریافت اطلاعات حساب."
                // A 401 is checked before the diagnostics call, so an expired session throws
                // AppSessionExpiredException without being reported.
                if (status == 401) throw AppSessionExpiredException()
                AppDiagnostics.reportHttp(path, status, endpoint.toString(), message)
                throw IllegalStateException(message)
            }
            return body
        } finally {
            connection.disconnect()
        }
    }
    /**
     * Authorized JSON POST with a longer 25 s read timeout. Error handling matches getAuthorized,
     * plus one payment-specific case.
     */
    internal fun postJsonAuthorized(path: String, token: String, body: String): String {
        val endpoint = URL("${API_BASE}$path")
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10_000
        connection.readTimeout = 25_000
        connection.doOutput = true
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        try {
            // The body must be written before responseCode is read, because reading the code sends
            // the request.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val responseBody = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                val message = runCatching { JSONObject(responseBody).optString("message").ifBlank { null } }.getOrNull()
                    ?: "ثبت اطلاعات انجام نشد؛ دوباره تلاش کنید."
                if (status == 401) throw AppSessionExpiredException()
                AppDiagnostics.reportHttp(path, status, endpoint.toString(), message)
                // The error body is parsed again here to read its "code" field. A non-JSON body
                // yields null, which never matches the gateway case below.
                val response = runCatching { JSONObject(responseBody) }.getOrNull()
                // The payment exception is thrown only when all three conditions hold. For
                // example, orders/create with 409 and code "digex_gateway_invalid" throws
                // AppPaymentMethodUnavailableException. The same code with 500, or on another
                // path, throws IllegalStateException.
                if (
                    path == "orders/create" &&
                    status in listOf(400, 409) &&
                    response?.optString("code") == "digex_gateway_invalid"
                ) {
                    throw AppPaymentMethodUnavailableException(message)
                }
                throw IllegalStateException(message)
            }
            return responseBody
        } finally {
            connection.disconnect()
        }
    }
    /**
     * As in the other helpers, a null stream reads as an empty body.
     */
    internal fun postPublicJson(path: String, body: String): String {
        // Unauthenticated JSON POST. Unlike the other helpers, it also rejects a 2xx reply that is
        // not a JSON object, but it still returns the trimmed text rather than the parsed object.
        val endpoint = URL("${API_BASE}$path")
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.doOutput = true
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        connection.setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            // Drop a leading byte order mark and whitespace before parsing
            val responseBody = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty().trimStart { it == '\uFEFF' || it.isWhitespace() }
            // The body is parsed once, before the status check, so the result serves both the
            // error message lookup and the validity check.
            val json = runCatching { JSONObject(responseBody) }.getOrNull()
            if (status !in 200..299) {
                // For the message, data.message is tried first, then the top-level message, then a
                // fixed fallback. So {"data":{"message":"a"},"message":"b"} yields "a".
                val message = json?.optJSONObject("data")?.optString("message").orEmpty().ifBlank {
                    json?.optString("message").orEmpty().ifBlank { "عملیات ورود انجام نشد؛ دوباره تلاش کنید." }
                }
                AppDiagnostics.reportHttp(path, status, endpoint.toString(), message)
                throw IllegalStateException(message)
            }
            if (json == null) {
                AppDiagnostics.reportTechnical("auth", path, "Authentication endpoint returned invalid JSON")
                throw IllegalStateException("ارتباط با سرویس ورود کامل نشد؛ دوباره تلاش کنید.")
            }
            return responseBody
        } catch (error: Throwable) {
            AppDiagnostics.reportHandled("auth", path, error, endpoint = endpoint.toString())
            throw error
        } finally {
            connection.disconnect()
        }
    }
    /**
     * Posts a URL-encoded form. The "action" entry goes into the query string, and the other
     * entries form the body. For example, {"action":"x","k":"a b"} posts to
     * …admin-ajax.php?action=x with the body "k=a+b". Only data.message is read for errors, and
     * nothing is sent to AppDiagnostics.
     */
    private fun postForm(fields: Map<String, String>): String {
        val action = fields["action"].orEmpty()
        // check throws IllegalStateException when the action is missing or blank, before any
        // connection is opened.
        check(action.isNotBlank()) { "عملیات ورود مشخص نشده است." }
        val payload = fields
            .filterKeys { it != "action" }
            .entries
            .joinToString("&") { (key, value) ->
                "${encode(key)}=${encode(value)}"
            }
        // The trailing slash is trimmed so that joining with "/wp-admin" does not produce a double
        // slash.
        val endpoint = URL("${STORE_URL.trimEnd('/')}/wp-admin/admin-ajax.php?action=${encode(action)}")
        val connection = endpoint.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.doOutput = true
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        connection.setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        connection.setRequestProperty("Referer", STORE_URL)
        try {
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                .trimStart { it == '\uFEFF' || it.isWhitespace() }
            // A 2xx reply that is not a JSON object is rejected just below, even though the raw
            // text is what gets returned.
            val json = runCatching { JSONObject(body) }.getOrNull()
            if (status !in 200..299) {
                val message = json?.optJSONObject("data")?.optString("message").orEmpty().ifBlank { "سرویس ورود با خطای $status پاسخ داد. دوباره تلاش کنید." }
                throw IllegalStateException(message)
            }
            if (json == null) throw IllegalStateException("پاسخ سرویس ورود معتبر نبود. اتصال سایت را بررسی کنید.")
            return body
        } finally {
            connection.disconnect()
        }
    }
    /**
     * Uses form encoding, so a space becomes "+" rather than "%20".
     */
    internal fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.toString())
    /**
     * Returns "" for blank input. A value that does not parse as an absolute URL throws inside
     * runCatching, and getOrDefault then returns it unchanged.
     */
    internal fun assetUrl(value: String): String {
        if (value.isBlank()) return ""
        return runCatching {
            val url = URL(value)
            val host = url.host.lowercase()
            // Links on the store's own or local hosts are rebuilt on the store base URL
            if (host == "shop.example" || host == "www.shop.example" || host == "localhost" || host == "127.0.0.1") {
                STORE_URL.trimEnd('/') + url.path + if (url.query.isNullOrBlank()) "" else "?${url.query}"
            } else {
                value
            }
        }.getOrDefault(value)
    }
    /**
     * Every part is optional. A missing "sections" object or list gives an empty map or list
     * rather than an error.
     */
    internal fun parseHome(root: JSONObject): HomePayload {
        val rawSections = root.optJSONObject("sections") ?: JSONObject()
        val sections = buildMap<String, AppSection> {
            val keys = rawSections.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A section whose value is not an object is skipped. In the put below, "enabled"
                // defaults to true and "order" defaults to 0. The map keeps the order in which
                // keys() yields the keys.
                val item = rawSections.optJSONObject(key) ?: continue
                put(key, AppSection(item.optBoolean("enabled", true), item.optInt("order")))
            }
        }
        return HomePayload(
            sections = sections,
            banners = parseBanners(root.optJSONArray("banners") ?: JSONArray()),
            categories = parseCategories(root.optJSONArray("categories") ?: JSONArray()),
            featuredProducts = parseProducts(root.optJSONArray("featured_products") ?: JSONArray()),
            latestProducts = parseProducts(root.optJSONArray("latest_products") ?: JSONArray())
        )
    }
    /**
     * Array entries that are not objects are skipped. mobile_image falls back to image when it is
     * absent, and both pass through assetUrl.
     */
    private fun parseBanners(array: JSONArray) = buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            add(AppBanner(item.optInt("id"), item.optString("title"), assetUrl(item.optString("image")), assetUrl(item.optString("mobile_image", item.optString("image"))), item.optString("link"), item.optInt("category_id"), item.optString("category_slug")))
        }
    }
    /**
     * Each level, including children through the recursion, is sorted by
     * DigexApiParseCategoriesComparator: categories with an image first. The sort is stable, so ties
     * keep server order.
     */
    internal fun parseCategories(array: JSONArray): List<AppCategory> = buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            // Children are parsed by the same function, so nesting of any depth is read. A missing
            // "children" array gives an empty list.
            add(AppCategory(item.optInt("id"), item.optString("name"), item.optString("slug"), item.optInt("count"), assetUrl(item.optString("image")), item.optInt("parent"), parseCategories(item.optJSONArray("children") ?: JSONArray())))
        }
    }.sortedWith(DigexApiParseCategoriesComparator())
    /**
     * Products are sorted by DigexApiParseProductsComparator: those with a positive price first.
     * Ties keep the array order.
     */
    internal fun parseProducts(array: JSONArray): List<AppProduct> = buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            add(parseProduct(item))
        }
    }.sortedWith(DigexApiParseProductsComparator())
    /**
     * Price fields stay as the server's strings and are not converted to numbers. Category names
     * are kept as-is, while gallery entries pass through assetUrl.
     */
    internal fun parseProduct(item: JSONObject): AppProduct {
        val categories = mutableListOf<String>()
        val categoryArray = item.optJSONArray("categories") ?: JSONArray()
        for (categoryIndex in 0 until categoryArray.length()) {
            categories += categoryArray.optString(categoryIndex)
        }
        val gallery = mutableListOf<String>()
        val galleryArray = item.optJSONArray("gallery") ?: JSONArray()
        for (galleryIndex in 0 until galleryArray.length()) {
            gallery += assetUrl(galleryArray.optString(galleryIndex))
        }
        val attributes = mutableListOf<AppAttribute>()
        val attributeArray = item.optJSONArray("attributes") ?: JSONArray()
        for (attributeIndex in 0 until attributeArray.length()) {
            val attribute = attributeArray.optJSONObject(attributeIndex) ?: continue
            val options = mutableListOf<String>()
            val optionArray = attribute.optJSONArray("options") ?: JSONArray()
            for (optionIndex in 0 until optionArray.length()) {
                options += optionArray.optString(optionIndex)
            }
            val name = attribute.optString("name")
            // An attribute is kept only if it has a non-blank name and at least one option. For
            // example, {"name":"Color","options":[]} is dropped, and so is an entry with options
            // but no name.
            if (name.isNotBlank() && options.isNotEmpty()) attributes += AppAttribute(name, options)
        }
        return AppProduct(
            id = item.optInt("id"),
            name = item.optString("name"),
            slug = item.optString("slug"),
            permalink = assetUrl(item.optString("permalink")),
            price = item.optString("price"),
            regularPrice = item.optString("regular_price"),
            salePrice = item.optString("sale_price"),
            onSale = item.optBoolean("on_sale"),
            stockStatus = item.optString("stock_status"),
            shortDescription = item.optString("short_description"),
            image = assetUrl(item.optString("image")),
            categories = categories,
            description = item.optString("description"),
            gallery = gallery,
            attributes = attributes
        )
    }
}
