/*
 * Fills the process-wide CartStore with products fetched through DigexApi, then checks how the
 * cart tab renders and how its controls behave. cartWith adds the products on the UI thread and
 * waits for the cart tab before tapping it. The quantity buttons are picked by index, which
 * follows the order in which the products were added.
 */
package ir.melvabex.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.CartStore
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test

/** The cart tab: lines, total, quantities, the no-price block and a guest's way to checkout. */
class CartTest : AppTest() {
    private val checkout = "ادامه و ثبت سفارش"

    private fun cartWith(vararg ids: Int) {
        // Products are fetched from the stub server in the given order, which is also the order of
        // the cart lines and of the indexed quantity buttons.
        val products = runBlocking { ids.map { DigexApi.product(it) } }
        // CartStore is changed on the UI thread because it is state that the composition reads.
        app.runOnUiThread { products.forEach(CartStore::add) }
        waitForText("سبد")
        app.onNodeWithText("سبد").performClick()
    }

    /**
     * The amount in toman must appear on exactly two nodes; any other count fails the test.
     */
    private fun total(amount: Long) = app.onAllNodesWithText("$amount تومان").assertCountEquals(2)

    @Test
    fun linesTotalAndQuantityChanges() {
        cartWith(101, 102)
        app.onNodeWithText("ساب ووفر پایونیر TS-W312S4").assertExists()
        app.onNodeWithText("ساب ووفر جی‌بی‌ال Stage 1210").assertExists()
        // With one of each product, 12900000 + 8450000 gives 21350000.
        total(12900000 + 8450000)
        // Raises the first line to a quantity of two, so the item count reads 3.
        app.onAllNodesWithContentDescription("افزایش")[0].performClick()
        app.onNodeWithText("3 کالا در سبد").assertExists()
        total(2 * 12900000L + 8450000)
        // The second line had a quantity of 1, so decreasing it removes the line entirely.
        app.onAllNodesWithContentDescription("کاهش")[1].performClick()
        app.onNodeWithText("ساب ووفر جی‌بی‌ال Stage 1210").assertDoesNotExist()
        total(2 * 12900000L)
        // With one line left there is a single decrease button, and two taps take its quantity
        // from 2 to 0, which empties the cart.
        repeat(2) { app.onNodeWithContentDescription("کاهش").performClick() }
        app.onNodeWithText("سبد خریدت هنوز خالی است").assertExists()
    }

    @Test
    fun aLineWithoutPriceBlocksCheckoutUntilRemoved() {
        // Product 106 is added first, so the first decrease button belongs to its line, the one
        // without a price.
        cartWith(106, 101)
        val warning = "برای ادامه، کالای بدون قیمت را استعلام یا از سبد حذف کن."
        app.onNodeWithText("استعلام قیمت").assertExists()
        app.onNodeWithText(warning).assertExists()
        app.onNodeWithText(checkout).assertDoesNotExist()
        app.onAllNodesWithContentDescription("کاهش")[0].performClick()
        app.onNodeWithText(warning).assertDoesNotExist()
        // With only the priced line left, the warning disappears and the checkout button returns.
        app.onNodeWithText(checkout).assertExists()
    }

    @Test
    fun aGuestChecksOutThroughLogin() {
        cartWith(101)
        app.onNodeWithText(checkout).performClick()
        waitForText("شماره موبایل")
        app.onNodeWithText("شماره موبایل").performTextInput("09120000001")
        // The guest is sent to the login form, which needs the consent toggle before sending;
        // after the code is confirmed, checkout resumes.
        app.onNode(isToggleable()).performClick()
        app.onNodeWithText("ارسال").performClick()
        waitForText("کد تایید")
        val code = JSONObject(StubServer.get("stub/sms?mobile=09120000001")).getString("code")
        app.onNodeWithText("کد تایید").performTextInput(code)
        app.onNodeWithText("تایید و ورود").performClick()
        waitForText("تکمیل سفارش")
    }
}
