/*
 * Stand-in for Google Play services' SMS User Consent API, which no registry here serves. It has
 * just the members the app calls. startSmsUserConsent starts nothing: on a device Play services
 * broadcasts SMS_RETRIEVED_ACTION when an SMS arrives; here a test sends that broadcast itself.
 */
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient(context.applicationContext)
}

class SmsRetrieverClient internal constructor(private val context: Context) {
    /** Asks for consent to read the next SMS from senderPhoneNumber (null: any sender). */
    fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void?> = Task()
}
