/*
 * Reports this install's online status to the API's presence endpoint. start launches one
 * repeating coroutine that posts an online payload every minute, and stop cancels it and posts one
 * offline payload. start must run before any post, because send reads the stored application
 * context. stop skips the offline post if start was never called. Each post carries install and
 * device details, plus a bearer header when a saved token exists.
 */
package ir.melvabex.app.data

import android.content.Context
import android.os.Build
import ir.melvabex.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

object AppPresence {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later start or stop
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var context: Context
    private var heartbeatJob: Job? = null

    fun start(appContext: Context) {
        context = appContext.applicationContext
        // A repeated start while the loop runs only refreshes the context and launches nothing.
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = scope.launch {
            while (isActive) {
                send(true)
                // The delay follows the send, so the first online post goes out immediately.
                delay(60_000)
            }
        }
    }

    fun stop() {
        heartbeatJob?.cancel()
        heartbeatJob = null
        // The offline post runs in its own coroutine, so cancelling the heartbeat job does not
        // stop it.
        if (::context.isInitialized) scope.launch { send(false) }
    }

    private fun send(online: Boolean) {
        val payload = JSONObject()
            .put("install_id", AppDiagnostics.installId())
            .put("online", online)
            .put("app_version", BuildConfig.VERSION_NAME)
            .put("version_code", BuildConfig.VERSION_CODE)
            .put("android_version", Build.VERSION.RELEASE ?: "")
            .put("device_model", (Build.MODEL ?: "").take(120))
            .put("manufacturer", (Build.MANUFACTURER ?: "").take(80))

        // trimEnd keeps a base ending in '/' from producing a double slash before "presence".
        val connection = (URL(DigexApi.API_BASE.trimEnd('/') + "/presence").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 8_000
            readTimeout = 8_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            val token = context.getSharedPreferences("digex_auth", Context.MODE_PRIVATE).getString("token", "")
            if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
        }
        // Failures while sending are ignored; the connection is always released.
        runCatching {
            val bytes = payload.toString().toByteArray(Charsets.UTF_8)
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            // Reading responseCode completes the exchange; the code itself is discarded.
            connection.responseCode
        }
        connection.disconnect()
    }
}
