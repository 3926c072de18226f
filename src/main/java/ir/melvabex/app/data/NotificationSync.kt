/*
 * Fetches announcements from the API and posts a system notification for each one newer than the
 * highest id already handled, which is kept in shared preferences. fetchAndNotify hands the
 * fetched list to processNewItems under a lock and then returns the whole list to its caller.
 * processNewItems compares ids with the stored mark and posts new items oldest first through
 * showSystemNotification. Before each post, showSystemNotification makes sure both channels exist.
 */
package ir.melvabex.app.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ir.melvabex.app.MainActivity

object NotificationSync {

    /**
     * Preferences file that stores the highest announcement id already handled; a stored zero
     * means no sync has run yet.
     */
    private const val PREFS = "digex_notifications"
    private const val LAST_NOTIFIED = "last_notified_id"

    private const val CHANNEL_SOUND = "digex_announcements"
    private const val CHANNEL_SILENT = "digex_announcements_silent"

    suspend fun fetchAndNotify(context: Context): List<AppNotification> {
        val items = DigexApi.notifications()
        processNewItems(context.applicationContext, items)
        return items
    }

    /**
     * Synchronized on the object, so two overlapping syncs cannot both read the same stored id and
     * post the same items twice.
     */
    @Synchronized
    private fun processNewItems(context: Context, items: List<AppNotification>) {
        // An empty list returns here and leaves the stored id unchanged.
        val maxId = items.maxOfOrNull { it.id } ?: return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastId = prefs.getInt(LAST_NOTIFIED, 0)

        // First sync only records the newest id so old items are not shown.
        if (lastId == 0) {
            prefs.edit().putInt(LAST_NOTIFIED, maxId).apply()
            return
        }

        // Example: with stored id 5 and fetched ids 4, 7, 6, this yields 6 then 7, so the older
        // item is posted first.
        val newItems = items
            .filter { it.id > lastId }
            .sortedBy { it.id }

        for (item in newItems) {
            showSystemNotification(context, item)
        }

        // This guard keeps the stored id from moving backwards when the server returns only older
        // items.
        if (maxId > lastId) {
            prefs.edit().putInt(LAST_NOTIFIED, maxId).apply()
        }
    }

    private fun showSystemNotification(context: Context, item: AppNotification) {
        // On Android 13 and later, posting needs the runtime permission. Without it the item is
        // skipped silently, but its id still advances the stored mark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels are created again on every post; for an id that already exists, this does not
        // reset the user's changes to that channel.
        createChannels(manager)

        val launchIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Using the item id as the request code gives each item its own PendingIntent instead of
        // replacing one shared intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            item.id,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // From Android 8, sound cannot be set for each notification, so it is chosen by picking a
        // channel.
        val channelId = if (item.sound) CHANNEL_SOUND else CHANNEL_SILENT
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(item.title)
            .setContentText(item.message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(item.message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // Using the item id as the notification id means a repeated id replaces the earlier
        // notification instead of adding a second one.
        manager.notify(item.id, notification)
    }

    private fun createChannels(manager: NotificationManager) {
        // Channels exist only from Android 8; older versions rely on the builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val soundChannel = NotificationChannel(
            CHANNEL_SOUND,
            "اعلان‌های دیجیکس",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "خبرها، پیشنهادها و اعلان‌های جدید دیجیکس"
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
            enableVibration(true)
        }

        val silentChannel = NotificationChannel(
            CHANNEL_SILENT,
            "اعلان‌های بی‌صدا دیجیکس",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            setSound(null, null)
            enableVibration(false)
        }

        manager.createNotificationChannel(soundChannel)
        manager.createNotificationChannel(silentChannel)
    }
}
