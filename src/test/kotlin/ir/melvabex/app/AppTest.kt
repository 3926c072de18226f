package ir.melvabex.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import ir.melvabex.app.data.OtpSession
import ir.melvabex.app.ui.AppAuthState
import ir.melvabex.app.ui.CartStore
import ir.melvabex.app.ui.FavoritesStore
import org.json.JSONObject
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shared start of every app test: the stub server reset to its data file, the app's
 * process-wide stores emptied, then MainActivity started against the server, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTest {
    @get:Rule(order = 0)
    val freshState = object : ExternalResource() {
        override fun before() {
            StubServer.post("stub/reset")
            CartStore.lines.clear()
            FavoritesStore.clear()
            AppAuthState.clear(ApplicationProvider.getApplicationContext())
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /** Waits for a text to show (network calls run on their own threads). */
    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) {
        app.waitUntil(timeout) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Signs a user in through the server's own code flow and hands the session to the app. */
    fun signIn(mobile: String = "09120000001"): String {
        val nonce = JSONObject(StubServer.get("wp-json/store-app/v1/auth/config")).getString("nonce")
        val request = JSONObject().put("nonce", nonce).put("mobile", mobile).put("mode", "login").put("privacy_accepted", true)
        StubServer.post("wp-json/store-app/v1/auth/otp/send", request)
        request.put("code", JSONObject(StubServer.get("stub/sms?mobile=$mobile")).getString("code"))
        val data = JSONObject(StubServer.post("wp-json/store-app/v1/auth/otp/verify", request)).getJSONObject("data")
        val user = data.getJSONObject("user")
        val session = OtpSession(data.getString("auth_token"), user.getString("name"), mobile, "", false)
        app.runOnUiThread { AppAuthState.save(app.activity, session) }
        app.waitForIdle()
        return session.token
    }

    /** Scrolls the screen's list to a text and returns its node. */
    fun scrollTo(text: String): SemanticsNodeInteraction {
        app.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        return app.onNodeWithText(text)
    }
}
