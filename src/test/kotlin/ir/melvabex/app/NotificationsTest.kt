package ir.melvabex.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkManager
import ir.melvabex.app.data.NotificationSync
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Store notifications in the app (the bell, the list) and as system notifications. */
class NotificationsTest : AppTest() {
    private val context get() = app.activity.applicationContext as Application
    private val prefs get() = context.getSharedPreferences("digex_notifications", Context.MODE_PRIVATE)

    private fun addNotification(title: String, sound: Boolean = true) =
        StubServer.post("stub/notifications", JSONObject().put("title", title).put("message", "$title.").put("sound", sound))

    /** The bell: the clickable node whose badge shows the unread count. */
    private fun bell(count: Int) = (hasClickAction() and hasText("$count")).also { badge ->
        app.waitUntil(10_000) { app.onAllNodes(badge).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun bellCountsUnreadAndTheListMarksReadRefreshesAndOpensProducts() {
        app.onNode(bell(2)).performClick()
        waitForText("به فروشگاه خوش آمدید")
        waitForText("تخفیف ویژه ساب ووفر")
        assertEquals(2, prefs.getInt("last_read_id", 0))
        // Refresh fetches what the server added since; the open list marks it read too.
        addNotification("ارسال رایگان")
        app.onNodeWithContentDescription("بروزرسانی").performClick()
        waitForText("ارسال رایگان")
        assertEquals(3, prefs.getInt("last_read_id", 0))
        // A failed refresh keeps the list, shows the error and reports the HTTP failure.
        StubServer.post("stub/fail", JSONObject().put("path", "notifications"))
        app.onNodeWithContentDescription("بروزرسانی").performClick()
        waitForText("دریافت اطلاعات انجام نشد؛ دوباره تلاش کنید.")
        app.onNodeWithText("ارسال رایگان").assertExists()
        app.waitUntil(10_000) {
            StubServer.records("diagnostics").any { it.optString("event_type") == "http" && it.optString("endpoint").endsWith("/notifications") }
        }
        app.onNodeWithContentDescription("بازگشت").performClick()
        waitForText("جشنواره ساب ووفر")
        assertTrue(app.onAllNodes(hasClickAction() and (hasText("2") or hasText("3"))).fetchSemanticsNodes().isEmpty())
        // After a restart only the items above the stored id count; a card with a product opens it.
        addNotification("تخفیف تابستانه")
        StubServer.post("stub/notifications", JSONObject().put("title", "کانال ما").put("link", "tg://resolve?domain=shop"))
        app.activityRule.scenario.recreate()
        app.onNode(bell(2)).performClick()
        waitForText("تخفیف تابستانه")
        // A link that no installed app opens leaves the list as it was.
        shadowOf(context).checkActivities(true)
        scrollTo("کانال ما").performClick()
        scrollTo("تخفیف ویژه ساب ووفر").performClick()
        waitForText("ساب ووفر جی‌بی‌ال Stage 1210")
    }

    @Test
    fun syncPostsEachNewItemOnItsChannelOnlyWithPermission() {
        // The app initialises WorkManager and schedules the periodic and the initial sync.
        val work = WorkManager.getInstance(context)
        for (name in listOf("digex-notification-sync", "digex-notification-initial-sync")) {
            assertTrue(name, work.getWorkInfosForUniqueWork(name).get().isNotEmpty())
        }
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java))
        // A first sync (as at start) only records the newest id.
        app.waitUntil(10_000) { prefs.getInt("last_notified_id", 0) == 2 }
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        prefs.edit().remove("last_notified_id").commit()
        runBlocking { NotificationSync.fetchAndNotify(context) }
        assertEquals(2, prefs.getInt("last_notified_id", 0))
        assertTrue(posted.allNotifications.isEmpty())

        addNotification("با صدا")
        addNotification("بی صدا", sound = false)
        runBlocking { NotificationSync.fetchAndNotify(context) }
        val byTitle = posted.allNotifications.associateBy { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        assertEquals(setOf("با صدا", "بی صدا"), byTitle.keys)
        assertEquals("digex_announcements", byTitle.getValue("با صدا").channelId)
        assertEquals("digex_announcements_silent", byTitle.getValue("بی صدا").channelId)
        assertEquals(MainActivity::class.java.name, shadowOf(byTitle.getValue("با صدا").contentIntent).savedIntent.component?.className)

        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        addNotification("بدون اجازه")
        runBlocking { NotificationSync.fetchAndNotify(context) }
        assertEquals(2, posted.allNotifications.size)
    }
}
