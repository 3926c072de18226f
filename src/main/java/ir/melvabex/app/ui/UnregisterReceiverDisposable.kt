/*
 * Unregisters the SMS consent receiver when its effect leaves composition.
 */
package ir.melvabex.app.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

internal class UnregisterReceiverDisposable(
    private val context: Context,
    private val receiver: SmsConsentReceiver
) : DisposableEffectResult {
    override fun dispose() {
        // Ignores the error thrown when the receiver is not currently registered.
        runCatching { context.unregisterReceiver(receiver) }
    }
}
