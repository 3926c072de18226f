/*
 * Checks what the app sends to the stub server: handled errors as diagnostics records, and the
 * signed-in user's presence. The record helper polls the server's records of one kind until one of
 * them matches, then returns that record. Because earlier tests may still deliver late records,
 * each test matches on its own operation name or user id rather than on record counts or
 * positions.
 */
package ir.melvabex.app

import android.content.Context
import androidx.lifecycle.Lifecycle
import ir.melvabex.app.data.AppDiagnostics
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * What the app reports to the server: diagnostics and presence. AppDiagnostics and AppPresence
 * outlive a test, so late records of earlier tests may reach the server: records are picked out
 * by their own operation or user.
 */
class DiagnosticsPresenceTest : AppTest() {
    /**
     * waitUntil gives back no value, so the records are fetched once more after the wait to return
     * the first match. If no record matches within 10 000 ms, the wait fails the test.
     */
    private fun record(name: String, match: (JSONObject) -> Boolean): JSONObject {
        app.waitUntil(10_000) { StubServer.records(name).any(match) }
        return StubServer.records(name).first(match)
    }

    @Test
    fun diagnosticsReachTheServerRedactedAndFailedSendsAreKeptForTheNextStart() {
        // The message holds a bearer token, a token=value pair, a phone number and an email
        // address. The loop below checks that none of these reach the sent message or stacktrace.
        val error = IllegalStateException("Bearer abc123 token=s3cret call 09121234567 or a.b@example.com")
        AppDiagnostics.reportHandled("checkout", "direct", error)
        val sent = record("diagnostics") { it.optString("operation") == "direct" }
        val text = sent.getString("message") + sent.getString("stacktrace")
        for (secret in listOf("abc123", "s3cret", "09121234567", "a.b@example.com")) assertFalse(secret, text.contains(secret))

        // The stub fails the next diagnostics requests (count 100), so the "kept" report cannot be
        // delivered and has to be stored in pending_events.
        StubServer.post("stub/fail", JSONObject().put("path", "diagnostics").put("count", 100))
        AppDiagnostics.reportHandled("checkout", "kept", error)
        val prefs = app.activity.getSharedPreferences("digex_diagnostics", Context.MODE_PRIVATE)
        app.waitUntil(10_000) { prefs.getString("pending_events", "").orEmpty().contains("\"kept\"") }
        StubServer.post("stub/fail", JSONObject().put("path", "diagnostics").put("count", 0))
        // With failures reset to a count of 0, initialize acts as the next start. It sends the
        // stored event, and the event then leaves the preferences.
        AppDiagnostics.initialize(app.activity)
        record("diagnostics") { it.optString("operation") == "kept" }
        app.waitUntil(10_000) { !prefs.getString("pending_events", "").orEmpty().contains("\"kept\"") }
    }

    /**
     * Moving to CREATED stops the activity and should send an offline record. Moving back to
     * RESUMED should send an online record. The filters expect user_id 1 for the signed-in user.
     */
    @Test
    fun startAndStopSendTheSignedInUsersPresence() {
        signIn()
        val scenario = app.activityRule.scenario
        scenario.moveToState(Lifecycle.State.CREATED)
        record("presence") { it.optInt("user_id") == 1 && !it.getBoolean("online") }
        scenario.moveToState(Lifecycle.State.RESUMED)
        record("presence") { it.optInt("user_id") == 1 && it.getBoolean("online") }
    }
}
