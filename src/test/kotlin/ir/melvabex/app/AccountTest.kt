/*
 * Robolectric UI tests for the account tab, covering sign-up, login with a code, logout, orders,
 * addresses and favourites against the stub server. Codes and SMS texts are read back from the
 * server's stub/sms endpoint. Several checks then query the server with the session token to
 * confirm what the screen did, such as that logout made the token unusable or that an address was
 * stored. Each test starts from AppTest's reset state.
 */
package ir.melvabex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import ir.melvabex.app.ui.AppAuthState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {
    /**
     * Prefix of the store's REST routes on the stub server; the tests append the route name to it.
     */
    private val api = "wp-json/store-app/v1/"

    /**
     * Returns the last SMS the stub server recorded for this number, as a JSON object whose code
     * and text fields the tests read.
     */
    private fun sms(mobile: String) = JSONObject(StubServer.get("stub/sms?mobile=$mobile"))

    /** Opens the account tab and asks for a code; sending waits for the legal consent. */
    private fun requestCode(mobile: String, signUp: Boolean = false) {
        app.onNodeWithText("حساب").performClick()
        waitForText("ارسال")
        // Switches the form to sign-up before the number is typed; sign-up's confirm button has a
        // different label from login's.
        if (signUp) app.onNodeWithText("عضویت").performClick()
        app.onNode(hasSetTextAction()).performTextInput(mobile)
        // The send button starts disabled, and it is enabled only after the single toggleable
        // consent box is ticked.
        app.onNodeWithText("ارسال").assertIsNotEnabled()
        app.onNode(isToggleable()).performClick()
        app.onNodeWithText("ارسال").assertIsEnabled().performClick()
        waitForText("کد تایید")
    }

    @Test
    fun signUpShowsTheProfileAndLogoutEndsTheSession() {
        requestCode("09121112233", signUp = true)
        app.onNode(hasSetTextAction()).performTextInput(sms("09121112233").getString("code"))
        app.onNodeWithText("تایید و عضویت").performClick()
        // The edit button needs the profile URL, which only auth/me gives.
        waitForText("ویرایش پروفایل و تصویر")
        // The shown name is built from the number's last four digits: 09121112233 gives 2233.
        app.onNodeWithText("کاربر 2233").assertExists()
        app.onNodeWithText("09121112233").assertExists()
        // The token is read before logout clears it in the app, so the server can still be asked
        // about it afterwards.
        val token = AppAuthState.token

        scrollTo("خروج از حساب").performClick()
        waitForText("ارسال")
        // The server must answer auth/me with rest_forbidden, which shows that logout ended the
        // session on the server and not only in the app.
        assertEquals("rest_forbidden", JSONObject(StubServer.get(api + "auth/me", token)).getString("code"))
    }

    @Test
    fun wrongCodeShowsTheServerMessageAndSmsConsentFillsTheRightOne() {
        requestCode("09120000001")
        val sms = sms("09120000001")
        val code = sms.getString("code")
        val codeField = app.onNode(hasSetTextAction())
        // Each digit is moved up by one and 9 wraps to 0, so every digit differs from the real
        // code; for example 1289 becomes 2390.
        codeField.performTextInput(code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        app.onNodeWithText("تایید و ورود").performClick()
        waitForText("کد تایید صحیح نیست یا منقضی شده است.")

        // Play services broadcasts a consent intent; its result carries the SMS text.
        val consent = Intent("test.SMS_CONSENT")
        app.activity.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent),
        )
        // Runs the queued broadcast on the main looper, so the app's receiver handles it before
        // the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The app must have started the consent intent for a result, and comparing its action
        // proves it was this intent.
        val started = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(consent.action, started.intent.action)
        // Returns the SMS text as the consent result, and the app has to pull the code out of it.
        shadowOf(app.activity).receiveResult(
            started.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.getString("text")),
        )
        // The code field now holds exactly the code from the SMS, in place of the wrong one typed
        // earlier.
        app.onNode(hasSetTextAction() and hasText(code)).assertExists()
        app.onNodeWithText("تایید و ورود").performClick()
        // Confirming with that code signs the user in, which is shown by the profile's name
        // appearing.
        waitForText("مشتری نمونه")
    }

    @Test
    fun ordersAddressesAndFavouritesUntilTheTokenExpires() {
        val token = signIn()
        // The order and the favourite are created on the server directly with the token, so the
        // screens have to load them from the server.
        val order = JSONObject(StubServer.post(api + "orders/create", JSONObject()
            .put("items", JSONArray().put(JSONObject().put("product_id", 101).put("quantity", 2)))
            .put("shipping_method", "flat_rate:1").put("payment_method", "zarinpal"), token))
        StubServer.post(api + "favorites", JSONObject().put("product_id", 103).put("favorite", true), token)
        app.onNodeWithText("حساب").performClick()

        app.onNodeWithText("سفارش‌های من").performClick()
        // The order list shows the server's order number and its total in toman.
        waitForText("سفارش ${order.getString("number")}")
        app.onNodeWithText("${order.getString("total")} تومان").assertExists()
        app.onNodeWithText("ادامه پرداخت").performClick()
        // Continuing payment opens the order's payment_url as a plain ACTION_VIEW intent.
        val opened = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(order.getString("payment_url"), opened.dataString)
        app.onNodeWithContentDescription("بازگشت").performClick()

        app.onNodeWithText("آدرس‌ها").performClick()
        waitForText("شهر")
        // Each field is found by its label and its text is replaced, so the rest of the form keeps
        // the values it loaded with.
        app.onNodeWithText("شهر").performTextReplacement("تهران")
        app.onNodeWithText("کد پستی").performTextReplacement("1234567890")
        app.onNodeWithText("ذخیره آدرس").performClick()
        waitForText("آدرس ذخیره شد.")
        // The saved address must appear as the server's billing entry, holding the new city and
        // postcode.
        val billing = JSONObject(StubServer.get(api + "addresses", token)).getJSONObject("billing")
        assertEquals("تهران", billing.getString("city"))
        assertEquals("1234567890", billing.getString("postcode"))
        app.onNodeWithContentDescription("بازگشت").performClick()
        // Reopening the screen must show the saved postcode again, this time as loaded data rather
        // than as typed input.
        app.onNodeWithText("آدرس‌ها").performClick()
        waitForText("1234567890")
        app.onNodeWithContentDescription("بازگشت").performClick()

        val product = "باند کامپوننت هرتز DSK 165.3"
        app.onNodeWithText("علاقه‌مندی‌ها").performClick()
        waitForText(product)
        // onNode needs a single match, so the one clickable node inside the product's card is its
        // favourite toggle. Tapping it empties the list both on screen and on the server.
        app.onNode(hasClickAction() and hasAnyAncestor(hasText(product))).performClick()
        waitForText("هنوز محصولی به علاقه‌مندی‌ها اضافه نکرده‌اید.")
        assertEquals(0, JSONObject(StubServer.get(api + "favorites", token)).getJSONArray("items").length())

        // Back on the account tab, the profile's auth/me finds the session dead.
        StubServer.post("stub/expire", JSONObject().put("token", token))
        // Going to home and back makes the account tab load the profile again, and that load runs
        // into the failing auth/me.
        app.onNodeWithText("خانه").performClick()
        app.onNodeWithText("حساب").performClick()
        waitForText("ارسال")
        // The app must drop the dead token, leaving it empty, and show the login form again.
        assertEquals("", AppAuthState.token)
    }
}
