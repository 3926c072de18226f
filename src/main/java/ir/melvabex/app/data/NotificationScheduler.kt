/*
 * Registers the notification worker with WorkManager as a repeating job and as a one-off job, each
 * under its own unique name, so repeated schedule calls don't stack duplicate work.
 */
package ir.melvabex.app.data

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object NotificationScheduler {
    fun schedule(context: Context) {
        val appContext = context.applicationContext
        val workManager = WorkManager.getInstance(appContext)
        // 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
        val periodic = PeriodicWorkRequestBuilder<DigexNotificationWorker>(15, TimeUnit.MINUTES).build()
        // UPDATE changes an existing periodic job's request in place instead of keeping the old
        // one.
        workManager.enqueueUniquePeriodicWork(
            "digex-notification-sync",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodic,
        )
        // KEEP does nothing while an earlier initial sync is still pending or running; once that
        // one has finished, a new one is enqueued.
        workManager.enqueueUniqueWork(
            "digex-notification-initial-sync",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<DigexNotificationWorker>().build(),
        )
    }
}
