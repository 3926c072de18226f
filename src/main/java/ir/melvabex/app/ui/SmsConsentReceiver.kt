/*
 * Handles the SMS Retriever consent broadcast. When retrieval succeeded, it starts the system
 * consent screen through the given launcher, so the user's answer comes back to that launcher's
 * callback.
 */
package ir.melvabex.app.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsConsentReceiver(
    private val consentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        // Any other status, such as a timeout, ends handling without launching anything.
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val consentIntent = intent.extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
        // If the broadcast carries no consent intent, nothing is launched.
        if (consentIntent != null) consentLauncher.launch(consentIntent)
    }
}
