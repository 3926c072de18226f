/*
 * Shows an external payment page in a WebView and closes the activity once navigation shows the
 * flow has come back for the order it was opened with. onCreate checks the order id and https URL
 * extras, stacks the WebView, a thin progress bar, a loading overlay and, on failure, an error
 * view, then sends every navigation through route. route spots app deep links, intent: URIs, an
 * explicit merchant return URL, and any merchant page reached after a non-merchant host. Each of
 * these ends in completeReturn, which finishes at most once. hasVisitedPaymentProvider and
 * finishedForReturn carry the state shared across callbacks.
 */
package ir.melvabex.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import ir.melvabex.app.data.DigexApi

/**
 * Hosts the payment gateway in an isolated WebView and closes once the
 * return to the merchant for the expected order is detected.
 */
class PaymentGatewayActivity : Activity() {

    private lateinit var root: FrameLayout
    private lateinit var browser: WebView
    private lateinit var progress: ProgressBar
    private lateinit var loadingOverlay: View
    private var errorView: TextView? = null
    /**
     * Zero means the extra was missing; onCreate finishes unless it is positive, so later
     * comparisons are always against a positive id.
     */
    private var expectedOrderId = 0
    /**
     * Guards finish because route can run twice for one URL, from shouldOverrideUrlLoading and
     * again from onPageStarted.
     */
    private var finishedForReturn = false
    /**
     * A merchant-host page counts as the return only after this becomes true.
     */
    private var hasVisitedPaymentProvider = false

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        expectedOrderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        val paymentUrl = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (expectedOrderId <= 0 || paymentUrl.isBlank() || !isSafePaymentUrl(Uri.parse(paymentUrl))) {
            finish()
            return
        }

        // If the start URL is already off the merchant host, the provider counts as visited, so
        // the first merchant page reached later ends the flow.
        hasVisitedPaymentProvider = !isMerchantHost(Uri.parse(paymentUrl).host)
        root = FrameLayout(this).apply { setBackgroundColor(Color.rgb(245, 247, 251)) }
        browser = WebView(this)
        progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 8
            isVisible = true
        }

        root.addView(browser, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(
            progress,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(3), android.view.Gravity.TOP)
        )
        // Covers the WebView until revealPaymentPage sees a non-merchant page, so merchant-side
        // redirect pages stay hidden.
        loadingOverlay = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER
            setBackgroundColor(Color.rgb(245, 247, 251))
            addView(ProgressBar(context), LinearLayout.LayoutParams(dp(48), dp(48)))
            addView(TextView(context).apply {
                text = "در حال اتصال امن به درگاه"
                textSize = 19f
                setTextColor(Color.rgb(25, 39, 69))
                gravity = android.view.Gravity.CENTER
                setPadding(dp(24), dp(20), dp(24), dp(4))
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(TextView(context).apply {
                text = "لطفاً چند لحظه صبر کنید؛ صفحهٔ پرداخت در حال آماده‌شدن است."
                textSize = 14f
                setTextColor(Color.rgb(103, 117, 143))
                gravity = android.view.Gravity.CENTER
                setPadding(dp(30), dp(4), dp(30), 0)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        root.addView(loadingOverlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(root)

        browser.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // With multiple windows unsupported, pages that open windows load in this same
            // WebView.
            setSupportMultipleWindows(false)
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            loadsImagesAutomatically = true
            setSupportZoom(false)
        }
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Provider pages may set cookies from other domains, so third-party cookies are
            // accepted for this WebView.
            setAcceptThirdPartyCookies(browser, true)
        }

        browser.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
                progress.isVisible = newProgress < 100
            }
        }

        browser.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return route(request.url)
            }

            @Deprecated("Deprecated in Android API")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return route(Uri.parse(url))
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Loads started by loadUrl do not pass through shouldOverrideUrlLoading, so route
                // is checked again here. A true result only skips the progress reset and does not
                // cancel the load.
                if (!url.isNullOrBlank() && route(Uri.parse(url))) return
                hideError()
                progress.progress = 8
                progress.isVisible = true
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                // The overlay can drop as soon as a provider page first draws, without waiting for
                // onPageFinished.
                revealPaymentPage(url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progress.isVisible = false
                revealPaymentPage(url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) showError()
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) {
                // Subresource failures are ignored. Only a main-frame status of 400 or above shows
                // the error view.
                if (request.isForMainFrame && errorResponse.statusCode >= 400) showError()
            }
        }

        browser.loadUrl(paymentUrl)
    }

    /**
     * Returns true to cancel the WebView's own load. Checks run in order: deep link, intent: URI,
     * explicit return, other schemes, provider host, then merchant host.
     */
    private fun route(uri: Uri): Boolean {
        if (uri.scheme.equals("digex", ignoreCase = true) && uri.host == "payment-result") {
            // A missing or non-numeric order_id becomes 0, which never equals expectedOrderId, so
            // completeReturn ignores it.
            completeReturn(uri.getQueryParameter("order_id")?.toIntOrNull() ?: 0)
            return true
        }
        if (uri.scheme.equals("intent", ignoreCase = true)) {
            // BROWSABLE is added and component and selector are cleared, so the intent resolves
            // only by its action and data.
            val intent = runCatching { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) }.getOrNull()
                ?.apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null }
            val deepLink = intent?.data
            if (deepLink != null && deepLink.scheme.equals("digex", ignoreCase = true)) {
                completeReturn(deepLink.getQueryParameter("order_id")?.toIntOrNull() ?: 0)
            } else if (intent != null) {
                val fallback = intent.getStringExtra("browser_fallback_url")
                // The fallback loads only when launching fails and the fallback is https.
                if (runCatching { startActivity(intent) }.isFailure && !fallback.isNullOrBlank()) {
                    val fallbackUri = Uri.parse(fallback)
                    if (isSafePaymentUrl(fallbackUri)) browser.loadUrl(fallback)
                }
            }
            // intent: URIs are always consumed, whether or not anything was launched.
            return true
        }
        // For example, a merchant URL with digex_app_payment_return=1, order_id=42 and a non-blank
        // key finishes when 42 was expected. With order_id=41 it falls through to the later
        // checks.
        if (isMerchantHost(uri.host) &&
            uri.getQueryParameter("digex_app_payment_return") == "1" &&
            (uri.getQueryParameter("order_id")?.toIntOrNull() ?: 0) == expectedOrderId &&
            !uri.getQueryParameter("key").isNullOrBlank()
        ) {
            completeReturn(expectedOrderId)
            return true
        }
        val scheme = uri.scheme?.lowercase()
        if (scheme != "https" && scheme != "http") {
            // WebView-internal schemes stay in the page. Others, such as tel: or a bank app
            // scheme, go to the system, and a launch failure is ignored.
            if (scheme in setOf("blob", "data", "about")) return false
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
            return true
        }
        if (!isMerchantHost(uri.host)) {
            hasVisitedPaymentProvider = true
            return false
        }
        // Coming back to the merchant site after the provider ends the payment flow.
        return if (hasVisitedPaymentProvider) {
            completeReturn(expectedOrderId)
            true
        } else false
    }

    private fun completeReturn(orderId: Int) {
        // Ignores repeated calls and any order id other than the one this screen was opened for.
        if (finishedForReturn || orderId != expectedOrderId) return
        finishedForReturn = true
        finish()
    }

    @Deprecated("Deprecated in Android API")
    override fun onBackPressed() {
        // Closes without any check or result.
        finish()
    }

    /**
     * Compares only the scheme, case-insensitively.
     */
    private fun isSafePaymentUrl(uri: Uri): Boolean = uri.scheme.equals("https", ignoreCase = true)

    private fun isMerchantHost(host: String?): Boolean {
        val merchant = Uri.parse(DigexApi.STORE_URL).host?.lowercase()?.removePrefix("www.")
        val normalized = host?.lowercase()?.removePrefix("www.")
        return !merchant.isNullOrBlank() && normalized == merchant
    }

    private fun revealPaymentPage(url: String?) {
        if (url.isNullOrBlank()) return
        val uri = Uri.parse(url)
        // Only the first provider page hides the overlay. Only the error view's retry shows it
        // again.
        if ((uri.scheme.equals("https", true) || uri.scheme.equals("http", true)) &&
            !isMerchantHost(uri.host)
        ) {
            loadingOverlay.isVisible = false
        }
    }

    private fun showError() {
        progress.isVisible = false
        loadingOverlay.isVisible = false
        // The view is built once; further errors just hide the progress bar and overlay again.
        if (errorView != null) return
        errorView = TextView(this).apply {
            text = "بارگذاری درگاه انجام نشد. اتصال را بررسی کنید و دوباره تلاش کنید."
            textSize = 16f
            gravity = android.view.Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(Color.WHITE)
            setPadding(dp(28), dp(28), dp(28), dp(28))
            // Tapping the message removes it and reloads the current page with the overlay shown.
            setOnClickListener {
                hideError()
                loadingOverlay.isVisible = true
                progress.isVisible = true
                browser.reload()
            }
        }
        root.addView(errorView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun hideError() {
        errorView?.let(root::removeView)
        errorView = null
    }

    /**
     * Truncates toward zero, so 3 dp at density 2.75 gives 8 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    override fun onDestroy() {
        // The WebView is never created when onCreate finished early, so teardown is skipped then.
        if (::browser.isInitialized) {
            browser.stopLoading()
            browser.webChromeClient = null
            // A plain client means callbacks fired during teardown no longer reach route or the
            // views. The WebView is detached before destroy.
            browser.webViewClient = WebViewClient()
            (browser.parent as? FrameLayout)?.removeView(browser)
            browser.destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra keys that callers must set before starting this activity.
         */
        const val EXTRA_URL = "payment_url"
        const val EXTRA_ORDER_ID = "payment_order_id"
    }
}
