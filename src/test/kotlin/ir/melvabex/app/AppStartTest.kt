package ir.melvabex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as its users do and shows what the home screen holds: saves a screenshot to
 * target/screenshots/home.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {
    @Test
    fun homeIsFilledFromTheServer() {
        waitForText("جشنواره ساب ووفر")
        app.onNodeWithText("سیستم صوتی").assertExists()
        app.onNodeWithText("آمپلی‌فایر چهار کانال جی‌بی‌ال Club A600").assertExists()
        // Images load on their own threads; a moment lets them show in the screenshot.
        Thread.sleep(3000)
        app.waitForIdle()
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshots").mkdirs()
        File("target/screenshots/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = app.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        }
        println("Texts on screen:\n" + texts.joinToString("\n"))
    }
}
