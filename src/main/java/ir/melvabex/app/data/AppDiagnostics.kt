/*
 * Builds JSON reports of handled errors, HTTP failures, technical messages and crashes, masks
 * bearer tokens, phone numbers, emails and secret-like key/value pairs in them, and POSTs them to
 * the API's diagnostics endpoint on an IO coroutine scope. initialize must run before any report
 * call: it stores the application context, installs the uncaught-exception handler once, and
 * flushes events saved earlier. Reports go through createEvent and enqueue; a failed POST falls
 * back to a SharedPreferences queue of at most 20 events. Crashes are written straight to that
 * queue and are sent by a later flush. One lock guards the queue and the DNS throttling map.
 */
package ir.melvabex.app.data

import android.content.Context
import android.os.Build
import ir.melvabex.app.BuildConfig
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object AppDiagnostics {
    private const val PREFS = "digex_diagnostics"
    private const val MAX_STACK = 12_000
    private const val MAX_MESSAGE = 2_000
    private const val MAX_PENDING = 20
    private const val PENDING = "pending_events"
    private const val INSTALL_ID = "install_id"
    /**
     * SupervisorJob keeps one failing send coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    /**
     * Maps "screen/operation/dns" keys to the last report time in milliseconds; entries are never
     * removed.
     */
    private val transientFailures = mutableMapOf<String, Long>()
    private const val TRANSIENT_RETRY_REPORT_MS = 3_600_000L
    /**
     * Volatile so report calls on other threads see the flag once appContext has been set.
     */
    @Volatile private var initialized = false
    private lateinit var appContext: Context

    fun initialize(context: Context) {
        synchronized(lock) {
            appContext = context.applicationContext
            // Later calls only refresh the context; the handler is installed once so it never
            // wraps itself as its own previous handler.
            if (!initialized) {
                installCrashHandler()
                initialized = true
            }
        }
        // Every initialize call starts a flush, not only the first.
        scope.launch { flushPending() }
    }

    fun reportHandled(
        screen: String,
        operation: String,
        throwable: Throwable,
        httpStatus: Int = 0,
        endpoint: String = ""
    ) {
        // Reports made before initialize are dropped, since appContext would not yet be set.
        if (!initialized) return
        // Cancellation is normal coroutine control flow, so it is ignored; only the throwable
        // itself or its direct cause is checked.
        val cancelled = throwable is CancellationException ||
            throwable.cause is CancellationException ||
            throwable.javaClass.name.contains("LeftCompositionCancellationException")
        if (cancelled) return
        // DNS failures are reported at most once per hour for each screen/operation pair
        if (throwable is UnknownHostException || throwable.cause is UnknownHostException) {
            val key = "$screen/$operation/dns"
            val now = System.currentTimeMillis()
            val shouldReport = synchronized(lock) {
                val last = transientFailures[key] ?: 0L
                // A missing entry counts as 0, so the first failure always passes. A second one 30
                // minutes later gives 1,800,000 < 3,600,000 and is dropped.
                if (now - last < TRANSIENT_RETRY_REPORT_MS) { false } else {
                    transientFailures[key] = now
                    true
                }
            }
            if (!shouldReport) return
        }
        enqueue(createEvent("handled", screen, operation, throwable, httpStatus, endpoint))
    }

    fun reportHttp(operation: String, httpStatus: Int, endpoint: String, message: String) {
        if (!initialized) return
        // Wrapping the message lets createEvent treat it like any throwable; the stack trace then
        // points to this call site.
        val throwable = IllegalStateException(message)
        enqueue(createEvent("http", "network", operation, throwable, httpStatus, endpoint))
    }

    fun reportTechnical(screen: String, operation: String, message: String) {
        if (!initialized) return
        val throwable = IllegalStateException(message)
        enqueue(createEvent("technical", screen, operation, throwable, 0, ""))
    }

    private fun installCrashHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching { storePending(createEvent("crash", "application", thread.name, throwable, 0, "")) }
            // Chaining to the previous handler keeps the platform's crash behaviour; without one,
            // the process is killed directly.
            if (previous != null) previous.uncaughtException(thread, throwable)
            else {
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(10)
            }
        }
    }

    private fun createEvent(
        type: String,
        screen: String,
        operation: String,
        throwable: Throwable,
        httpStatus: Int,
        endpoint: String
    ): JSONObject {
        val writer = StringWriter()
        // printStackTrace includes the cause chain, and the result is later cut to MAX_STACK
        // characters.
        throwable.printStackTrace(PrintWriter(writer))
        return JSONObject()
            .put("event_id", UUID.randomUUID().toString())
            .put("install_id", installId())
            .put("event_type", safeKey(type))
            .put("screen", safeKey(screen))
            .put("operation", safeKey(operation))
            .put("message", redact(throwable.message ?: throwable.javaClass.simpleName).take(MAX_MESSAGE))
            .put("stacktrace", redact(writer.toString()).take(MAX_STACK))
            .put("http_status", httpStatus.coerceIn(0, 999))
            .put("endpoint", endpoint.substringBefore('?').take(300))
            .put("app_version", BuildConfig.VERSION_NAME)
            .put("version_code", BuildConfig.VERSION_CODE)
            .put("android_version", Build.VERSION.RELEASE ?: "")
            .put("device_model", (Build.MODEL ?: "").take(120))
            .put("manufacturer", (Build.MANUFACTURER ?: "").take(80))
            .put("timestamp", System.currentTimeMillis())
    }

    fun installId(): String {
        val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing or blank stored value yields a new UUID, which is saved asynchronously with
        // apply.
        return prefs.getString(INSTALL_ID, "").orEmpty().ifBlank {
            UUID.randomUUID().toString().also { prefs.edit().putString(INSTALL_ID, it).apply() }
        }
    }

    /**
     * Example: "Home Screen!" becomes "home_screen_", then "home_screen" after trimming; an
     * all-symbol value becomes "unknown".
     */
    private fun safeKey(value: String): String = value.lowercase()
        .replace(Regex("[^a-z0-9_]+"), "_")
        .trim('_')
        .ifBlank { "unknown" }
        .take(100)

    /**
     * Replacements run in order: bearer tokens, 11-digit numbers starting with 09, email
     * addresses, then values after keys such as password=abc, which becomes password=[redacted].
     */
    private fun redact(value: String): String = value
        .replace(Regex("Bearer\\s+[A-Za-z0-9._~+/=\\-]+", RegexOption.IGNORE_CASE), "Bearer [redacted]")
        .replace(Regex("(?<!\\d)09\\d{9}(?!\\d)"), "[phone]")
        .replace(Regex("(?<!@)\\b[A-Z0-9._%+\\-]+@[A-Z0-9.\\-]+\\.[A-Z]{2,}\\b", RegexOption.IGNORE_CASE), "[email]")
        .replace(Regex("(?i)(token|password|authorization|mobile|phone|otp|code)([\"':=\\s]+)[^,\\s}\"]+"), "$1$2[redacted]")

    private fun enqueue(event: JSONObject) {
        scope.launch {
            // Runs in the background; an event that fails to send waits in the queue for the next
            // flush.
            if (!send(event)) storePending(event)
        }
    }

    /**
     * Any exception or non-2xx status counts as failure; the connection is closed in every case.
     */
    private fun send(event: JSONObject): Boolean {
        val endpoint = "${DigexApi.API_BASE.trimEnd('/')}/diagnostics"
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 8_000
            readTimeout = 8_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            setRequestProperty("User-Agent", "DigexNative/${BuildConfig.VERSION_NAME}")
        }
        return try {
            val bytes = event.toString().toByteArray(StandardCharsets.UTF_8)
            // The body length is known in advance, so fixed-length streaming avoids buffering the
            // whole body.
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            connection.responseCode in 200..299
        } catch (_: Throwable) {
            false
        } finally {
            connection.disconnect()
        }
    }

    private fun storePending(event: JSONObject) {
        synchronized(lock) {
            val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val old = runCatching { JSONArray(prefs.getString(PENDING, "[]")) }.getOrDefault(JSONArray())
            val next = JSONArray()
            // Keeps at most the newest 19 old events so the total stays at 20. With 20 stored,
            // copying starts at index 1 and the new event becomes the 20th.
            for (i in max(0, old.length() - MAX_PENDING + 1) until old.length()) old.optJSONObject(i)?.let { next.put(it) }
            next.put(event)
            // commit writes synchronously, which matters when called from the crash handler.
            prefs.edit().putString(PENDING, next.toString()).commit()
        }
    }

    private fun flushPending() {
        // Reading and clearing under the lock means events stored during the flush land in a fresh
        // queue and are not sent twice.
        val pending = synchronized(lock) {
            val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val values = runCatching { JSONArray(prefs.getString(PENDING, "[]")) }.getOrDefault(JSONArray())
            prefs.edit().remove(PENDING).commit()
            values
        }
        if (pending.length() == 0) return
        // Sends run outside the lock so reports are not blocked during network calls.
        val failed = JSONArray()
        for (i in 0 until pending.length()) {
            val item = pending.optJSONObject(i) ?: continue
            if (!send(item)) failed.put(item)
        }
        if (failed.length() > 0) {
            synchronized(lock) {
                val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                val existing = runCatching { JSONArray(prefs.getString(PENDING, "[]")) }
                    .getOrDefault(JSONArray())
                val combined = JSONArray()
                for (i in 0 until failed.length()) failed.optJSONObject(i)?.let { combined.put(it) }
                for (i in 0 until existing.length()) existing.optJSONObject(i)?.let { combined.put(it) }
                val trimmed = JSONArray()
                // Failed events come first, so trimming drops the oldest failures: 15 failed plus
                // 8 new gives 23, first = 3, and three failed events are lost.
                val first = max(0, combined.length() - MAX_PENDING)
                for (i in first until combined.length()) combined.optJSONObject(i)?.let { trimmed.put(it) }
                prefs.edit().putString(PENDING, trimmed.toString()).commit()
            }
        }
    }
}
