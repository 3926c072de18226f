/*
 * Posts a logout request with the bearer token over a raw HttpURLConnection and returns only on a
 * 2xx status.
 */
package ir.melvabex.app.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DigexApi.fetchLogout(token: String): Unit = withContext(Dispatchers.IO) {
    val conn = (URL("${DigexApi.API_BASE}auth/logout").openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 10_000
        readTimeout = 20_000
        doOutput = true
        // Declaring a zero-length body makes the request send no body data.
        setFixedLengthStreamingMode(0)
        setRequestProperty("Accept", "application/json")
        setRequestProperty("Authorization", "Bearer $token")
    }
    try {
        // Sends an empty request body
        conn.outputStream.use { }
        // Reading responseCode completes the request, and any code outside 200..299 throws with a
        // fixed message.
        val code = conn.responseCode
        if (code !in 200..299) throw IllegalStateException("خروج از حساب انجام نشد.")
    } finally {
        // The connection is released even when the request or the status check throws.
        conn.disconnect()
    }
}
