/*
 * Checks the search tab against the stub server: typed queries, a trend chip, an empty result, a
 * banner's category filter that the "all" chip drops, and a failed load that is reported. tap
 * waits for a text and then clicks the single node showing it. gone polls until no node shows a
 * text, since results leave the screen only after a new response.
 */
package ir.melvabex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import org.junit.Test

class SearchTest : AppTest() {
    private val sub = "ساب ووفر پایونیر TS-W312S4"
    private val amp = "آمپلی‌فایر دو کانال کنوود KAC-M3002"
    private val banner = "جشنواره ساب ووفر"
    /**
     * The click fails if the text shows on more than one node, because onNodeWithText needs
     * exactly one match.
     */
    private fun tap(text: String) = waitForText(text).also { app.onNodeWithText(text).performClick() }
    private fun gone(text: String) = app.waitUntil(10_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun queryTrendChipNoResultAndProductTap() {
        tap("جستجو")
        waitForText(amp)
        app.onNode(hasSetTextAction()).performTextInput("باند")
        waitForText("باند کامپوننت هرتز DSK 165.3")
        gone(amp)
        // Replacement clears the earlier query. Input would append to it.
        app.onNode(hasSetTextAction()).performTextReplacement("زززز")
        waitForText("محصولی با این مشخصات پیدا نشد")
        tap("ساب ووفر") // a trend chip
        // The chip writes its own text into the search field.
        app.onNode(hasSetTextAction()).assert(hasText("ساب ووفر"))
        tap(sub)
        waitForText("افزودن به سبد خرید")
    }

    @Test
    fun bannerCategoryFiltersUntilAllDropsIt() {
        tap(banner)
        waitForText(sub)
        app.onNodeWithText(amp).assertDoesNotExist()
        // The selectable node next to the banner's filter chip drops the category, after which the
        // banner title leaves the screen.
        app.onNode(isSelectable() and hasAnySibling(hasText(banner))).performClick()
        gone(banner)
        // The grid keeps its first item in view, so the others are found by scrolling.
        val grid = app.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // performScrollToNode throws until the item is in the grid, so runCatching turns each
        // attempt into a retry.
        app.waitUntil(10_000) { runCatching { grid.performScrollToNode(hasText(amp)) }.isSuccess }
    }

    @Test
    fun failureShowsItsMessageAndIsReported() {
        // No count is given to the fail request.
        StubServer.post("stub/fail", JSONObject().put("path", "products"))
        tap("جستجو")
        waitForText("دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید.")
        // A plain text match on the raw diagnostics listing, which depends on the stub writing a
        // space after the colon.
        app.waitUntil(10_000) { StubServer.get("stub/diagnostics").contains("\"screen\": \"search\"") }
    }
}
