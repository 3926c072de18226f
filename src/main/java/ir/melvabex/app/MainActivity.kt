/*
 * Hosts the app's single Compose UI. On creation it sets up AppDiagnostics, schedules
 * notifications, asks for the notification permission on Android 13+, and sets the content. The
 * content reads a saved dark-mode flag into Compose state, so toggling it redraws DigexTheme and
 * DigexApp and saves the new value. AppPresence follows visibility: it starts in onStart and stops
 * in onStop.
 */
package ir.melvabex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import ir.melvabex.app.data.AppDiagnostics
import ir.melvabex.app.data.AppPresence
import ir.melvabex.app.data.NotificationScheduler
import ir.melvabex.app.ui.DigexApp
import ir.melvabex.app.ui.theme.DigexTheme

class MainActivity : ComponentActivity() {
    // The permission result is not used.
    private val notificationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    override fun onStart() {
        super.onStart()
        AppPresence.start(this)
    }

    override fun onStop() {
        // AppPresence is stopped before super.onStop, the reverse of onStart, where it starts
        // after super.onStart.
        AppPresence.stop()
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        AppDiagnostics.initialize(this)
        NotificationScheduler.schedule(this)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // make no request.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            val context = LocalContext.current
            // remember keeps one SharedPreferences reference across recompositions instead of
            // fetching it on every pass.
            val preferences = remember { context.getSharedPreferences("digex_ui", Context.MODE_PRIVATE) }
            // The saved value is read only on first composition and defaults to light mode when
            // "dark_mode" is absent.
            var isNight by remember { mutableStateOf(preferences.getBoolean("dark_mode", false)) }
            // Keyed on preferences, so DigexApp gets the same lambda on each recomposition. It
            // flips the state first, then writes the new value in the background with apply().
            val toggleTheme = remember(preferences) {
                {
                    isNight = !isNight
                    preferences.edit().putBoolean("dark_mode", isNight).apply()
                }
            }
            // The whole UI is laid out right-to-left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                DigexTheme(darkTheme = isNight) {
                    DigexApp(darkMode = isNight, onToggleTheme = toggleTheme)
                }
            }
        }
    }
}
