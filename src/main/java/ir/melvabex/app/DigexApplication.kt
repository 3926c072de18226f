package ir.melvabex.app

import android.app.Application
import androidx.work.Configuration

/**
 * The app's Application, named in the manifest. As a Configuration.Provider it lets
 * WorkManager.getInstance initialise WorkManager for NotificationScheduler on first use.
 */
class DigexApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
