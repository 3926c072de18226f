/*
 * Opens products from home and checks the detail screen against the stub server. open waits until
 * exactly one node carries the favourite description, which marks the detail screen and lets later
 * lookups by that description find a single node. scrollDetail scrolls the first scrollable node
 * to a partial text match, so text inside longer descriptions can be found. The tests cover price
 * and stock, quantity and the cart, favourites without and with a session, and sharing of the
 * permalink.
 */
package ir.melvabex.app

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import ir.melvabex.app.data.DigexApi
import ir.melvabex.app.ui.CartStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The product screen opened from home: details, add to cart, favourite, share and back. */
class ProductDetailTest : AppTest() {
    /**
     * Product 107 in the stub, as the cart and favourite checks below show.
     */
    private val a600 = "آمپلی‌فایر چهار کانال جی‌بی‌ال Club A600"
    private val fav = "افزودن به علاقه‌مندی‌ها"

    private fun open(name: String) {
        waitForText(name)
        app.onAllNodesWithText(name).onFirst().performClick()
        app.waitUntil(10_000) { app.onAllNodesWithContentDescription(fav).fetchSemanticsNodes().size == 1 }
    }

    /**
     * substring = true lets a phrase inside a longer paragraph match.
     */
    private fun scrollDetail(text: String) = app.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    @Test
    fun showsTheProductFromTheServerAndBackReturns() {
        open("پخش تصویری اندرویدی ۹ اینچ")
        // Each label must be the whole text of a node, because onNodeWithText matches full text by
        // default.
        listOf("فروش ویژه", "14500000", "13200000 تومان", "موجود در انبار", "4/64 گیگابایت، 2/32 گیگابایت")
            .forEach { app.onNodeWithText(it).assertExists() }
        scrollDetail("پخش تصویری با اندروید ۱۲")
        // Back goes through the dispatcher on the UI thread, and the home banner must return.
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("جشنواره ساب ووفر")
    }

    @Test
    fun addsTheChosenQuantityAndViewCartOpensTheCart() {
        open(a600)
        // This product has no sale price, so there is no sale badge and one price shows.
        app.onNodeWithText("فروش ویژه").assertDoesNotExist()
        app.onNodeWithText("11200000 تومان").assertExists()
        app.onNodeWithContentDescription(fav).performClick()
        // Without signIn the favourite cannot be saved, and a toast reports the failure.
        assertEquals("ذخیره علاقه‌مندی انجام نشد.", ShadowToast.getTextOfLatestToast())
        scrollDetail("افزودن به سبد خرید")
        // The two taps leave quantity 2, which the cart check confirms as the single line (107,
        // 2).
        app.onNodeWithContentDescription("کاهش تعداد").performClick()
        app.onNodeWithContentDescription("افزایش تعداد").performClick()
        app.onNodeWithText("افزودن به سبد خرید").performClick()
        assertEquals(listOf(107 to 2), CartStore.lines.map { it.product.id to it.quantity })
        app.onNodeWithText("مشاهده سبد و ادامه خرید").performClick()
        // The cart header counts the quantity of 2.
        waitForText("2 کالا در سبد")
        app.onNodeWithText("ادامه و ثبت سفارش").assertExists()
    }

    @Test
    fun favouriteToggleReachesTheServer() {
        val token = signIn()
        open(a600)
        // A lambda, so each poll of waitUntil reads the server again.
        val serverIds = { runBlocking { DigexApi.favorites(token) }.map { it.id } }
        app.onNodeWithContentDescription(fav).performClick()
        app.waitUntil(10_000) { serverIds() == listOf(107) }
        // Once the product is a favourite, the button's description changes to the remove label.
        app.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").performClick()
        app.waitUntil(10_000) { serverIds().isEmpty() }
    }

    @Test
    fun sharesAndCopiesThePermalink() {
        open(a600)
        // The permalink uses the stub's base host, as in the host rewrite checked by DigexApiTest.
        val link = StubServer.base + "product/jbl-club-a600/"
        // The share button is found by position: the third sibling of the favourite button.
        val share = { app.onNodeWithContentDescription(fav).onSiblings()[2].performClick() }
        share()
        app.onNodeWithText("کپی لینک محصول").performClick()
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)
        assertEquals(link, clipboard!!.primaryClip!!.getItemAt(0).text)
        share()
        // The dialog's clickable other than the copy action starts the share.
        app.onNode(hasAnyAncestor(isDialog()) and hasClickAction() and !hasText("کپی لینک محصول")).performClick()
        val started = shadowOf(app.activity).nextStartedActivity
        // The started intent is either the ACTION_SEND itself or a chooser carrying it in
        // EXTRA_INTENT. Both cases are accepted.
        val send = started.takeIf { it.action == Intent.ACTION_SEND } ?: started.getParcelableExtra(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to link, send.action to send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
