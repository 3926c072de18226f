/*
 * Drives the home screen against the stub server: section visibility, taps on banners, products
 * and categories, a failed load with retry, and the saved theme. Tests that need a different home
 * first wait for the default home's banner. They then change the stub through its stub/ endpoints
 * and recreate the activity, so the home is requested again. scrollHomeTo matches the node that
 * has a vertical scroll range, so the sideways rails inside the list are not picked.
 */
package ir.melvabex.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The home screen's blocks and taps against the stub server, its load error, and the theme toggle. */
class HomeTest : AppTest() {
    /**
     * The first banner's title in the stub home. Its presence marks the home as loaded, and the
     * same title shows as the filter after a banner tap.
     */
    private val banner = "جشنواره ساب ووفر"

    /** Once the first home is in, sets the server up and restarts the activity: the home loads again. */
    private fun reloadHome(path: String, body: JSONObject) {
        // Waiting first lets the initial load finish before the stub changes, so the change
        // affects only the load that follows the recreate.
        waitForText(banner)
        StubServer.post(path, body)
        app.activityRule.scenario.recreate()
    }

    /** The home list itself (the rails inside it scroll sideways). */
    private fun scrollHomeTo(text: String) =
        app.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))

    @Test
    fun disabledSectionIsHiddenAndTheOthersStay() {
        // Waits for another block's text before checking that the banner is absent, so the absence
        // check cannot pass on a screen that is still empty.
        reloadHome("stub/sections", JSONObject().put("key", "banners").put("enabled", false))
        waitForText("سیستم صوتی")
        app.onNodeWithText(banner).assertDoesNotExist()
        // The latest-products block sits lower in the list, so it is scrolled into view before the
        // check.
        scrollHomeTo("جدیدترین محصولات")
        app.onNodeWithText("جدیدترین محصولات").assertExists()
    }

    @Test
    fun bannerOpensSearchOnItsCategoryAndProductOpensItsDetail() {
        waitForText(banner)
        // The banner opens search filtered on its category. Two products of that category show,
        // the banner title stays as the filter, and a product from another category is absent.
        app.onNodeWithText(banner).performClick()
        waitForText("ساب ووفر پایونیر TS-W312S4")
        app.onNodeWithText(banner).assertExists()
        app.onNodeWithText("ساب ووفر جی‌بی‌ال Stage 1210").assertExists()
        app.onNodeWithText("باند کامپوننت هرتز DSK 165.3").assertDoesNotExist()

        app.onNodeWithText("خانه").performClick()
        val product = "آمپلی‌فایر چهار کانال جی‌بی‌ال Club A600"
        waitForText(banner)
        scrollHomeTo(product)
        // Product 107 appears in both the featured and the latest rails, so the first clickable
        // node with its name is taken. onNodeWithText would fail on more than one match.
        app.onAllNodes(hasText(product) and hasClickAction()).onFirst().performClick()
        // The add-to-cart label marks the product detail screen.
        waitForText("افزودن به سبد خرید")
        app.onNodeWithText(product).assertExists()
    }

    @Test
    fun categoryOpensTheCategoriesTabOnIt() {
        waitForText("پخش و آمپلی‌فایر")
        // The category opens the categories tab on its children. A child of a different category
        // must not be shown.
        app.onNodeWithText("پخش و آمپلی‌فایر").performClick()
        waitForText("پخش تصویری")
        app.onNodeWithText("آمپلی‌فایر").assertExists()
        app.onNodeWithText("ساب ووفر").assertDoesNotExist()
    }

    @Test
    fun loadFailureShowsTheErrorAndRetryBringsTheHome() {
        // count 1 fails only the single home request after the recreate, so the retry that follows
        // can succeed.
        reloadHome("stub/fail", JSONObject().put("path", "home").put("count", 1))
        val error = "دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید."
        waitForText(error)
        app.onNodeWithText(banner).assertDoesNotExist()
        // The retry button: the clickable node beside the error text and below it.
        val errorBottom = app.onNodeWithText(error).fetchSemanticsNode().boundsInRoot.bottom
        // Bounds are compared in root coordinates. If more than one node matched, onNode would
        // make the click fail.
        app.onNode(hasClickAction() and hasAnySibling(hasText(error)) and SemanticsMatcher("below the error") { it.boundsInRoot.top >= errorBottom })
            .performClick()
        waitForText(banner)
        app.onNodeWithText(error).assertDoesNotExist()
    }

    @Test
    fun themeToggleFlipsIsSavedAndReadBackOnTheNextStart() {
        // Reads the stored flag, and false when the key is absent, so the check before the first
        // toggle also reads false.
        fun saved() = app.activity.getSharedPreferences("digex_ui", Context.MODE_PRIVATE).getBoolean("dark_mode", false)
        app.onNodeWithContentDescription("حالت تیره").performClick()
        app.onNodeWithContentDescription("حالت روشن").assertExists()
        assertEquals(true, saved())

        // After the recreate, the toggle must still show the second label, which means the saved
        // value was read back at start.
        app.activityRule.scenario.recreate()
        app.onNodeWithContentDescription("حالت روشن").assertExists()
        // The categories tab's toggle flips the same setting back.
        waitForText("سیستم صوتی")
        app.onNodeWithText("سیستم صوتی").performClick()
        app.onNodeWithContentDescription("حالت روشن").performClick()
        app.onNodeWithContentDescription("حالت تیره").assertExists()
        assertEquals(false, saved())
    }
}
