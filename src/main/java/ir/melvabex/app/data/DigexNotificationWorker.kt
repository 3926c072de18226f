/*
 * Runs one notification sync as WorkManager background work: success when
 * NotificationSync.fetchAndNotify returns, and a retry request when it throws any Exception.
 */
package ir.melvabex.app.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class DigexNotificationWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        return try {
            NotificationSync.fetchAndNotify(applicationContext)
            Result.success()
        } catch (_: Exception) {
            Result.retry()
        }
    }
}
