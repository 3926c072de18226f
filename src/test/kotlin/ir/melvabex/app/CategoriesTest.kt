/*
 * Tests the categories tab: opening it from a home category, walking the tree to a leaf and then a
 * product, searching, and recovering from a failed load. tap waits for a text before clicking it,
 * and gone waits for a text to disappear. Both use a ten-second bound because the loads run off
 * the main thread.
 */
package ir.melvabex.app

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Test

class CategoriesTest : AppTest() {
    private fun tap(text: String) = waitForText(text).also { app.onNodeWithText(text).performClick() }
    private fun gone(text: String) = app.waitUntil(10_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun homeCategoryIsPreselectedThenTreeLeafAndProductBrowse() {
        tap("پخش و آمپلی‌فایر") // on home: opens the tab on root 20, not the first root
        waitForText("پخش تصویری")
        // Only the preselected root's children are shown, so a child of another root is absent.
        app.onNodeWithText("ساب ووفر").assertDoesNotExist()
        tap("سیستم صوتی")
        tap("باند و کامپوننت")
        waitForText("باند کامپوننت هرتز DSK 165.3")
        // A leaf lists only its own products, so a product from another category is absent.
        app.onNodeWithText("ساب ووفر پایونیر TS-W312S4").assertDoesNotExist()
        app.onNodeWithContentDescription("بازگشت").performClick()
        tap("ساب ووفر")
        tap("ساب ووفر پایونیر TS-W312S4")
        waitForText("افزودن به سبد خرید")
    }

    @Test
    fun searchFindsChildrenOfAnyRootAndSaysWhenNothingMatches() {
        tap("دسته‌بندی")
        waitForText("ساب ووفر")
        // The query matches children across all roots: roots with no matching child drop out,
        // while the root that owns a match stays.
        app.onNode(hasSetTextAction()).performTextInput("پخش")
        gone("سیستم صوتی")
        app.onNodeWithText("پخش و آمپلی‌فایر").assertExists()
        tap("پخش تصویری")
        waitForText("پخش تصویری اندرویدی ۹ اینچ")
        // A query with no match replaces the list with the empty-result message.
        app.onNode(hasSetTextAction()).performTextReplacement("زززز")
        waitForText("دسته‌ای با این عبارت پیدا نشد")
    }

    @Test
    fun loadFailureOffersRetry() {
        // Makes the stub server fail requests on the categories path, so the tab opens on the
        // error message.
        StubServer.post("stub/fail", JSONObject().put("path", "categories"))
        val message = "دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید."
        tap("دسته‌بندی")
        waitForText(message)
        // The retry control is a clickable node beside the message; onLast takes the last such
        // node when several match.
        app.onAllNodes(hasClickAction() and hasAnySibling(hasText(message))).onLast().performClick()
        waitForText("ساب ووفر")
    }
}
