package ir.melvabex.app

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * The stub store server (stubs/store_server.py) for the tests: the one given by the server
 * setting -Ddigex.server, or else one started once on a free port, which then sets the setting.
 */
object StubServer {
    val base: String by lazy {
        System.getProperty("digex.server") ?: synchronized(System::class.java) {
            // Each Robolectric sandbox has its own copy of this object; they share one process.
            System.getProperty("digex.server") ?: start().also { System.setProperty("digex.server", it) }
        }
    }

    private fun start(): String {
        val process = ProcessBuilder("python3", File("stubs/store_server.py").absolutePath, "0")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stub server did not start")
        return line.substringAfter("listening on ").trim()
    }

    /** A non-blank token is sent as the user's session (Authorization: Bearer). */
    fun get(path: String, token: String = ""): String = call("GET", path, null, token)

    fun post(path: String, body: JSONObject = JSONObject(), token: String = ""): String = call("POST", path, body.toString(), token)

    /** The server's records of a kind: "diagnostics", "presence" or "orders". */
    fun records(name: String): List<JSONObject> = JSONArray(get("stub/$name")).let { all -> List(all.length()) { all.getJSONObject(it) } }

    private fun call(method: String, path: String, body: String?, token: String): String {
        val connection = URL(base + path.removePrefix("/")).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().use { it.readText() }
    }
}
