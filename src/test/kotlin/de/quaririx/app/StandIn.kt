/*
 * start runs before any app test through StandInTest and must come before the other calls, which
 * read the port it stores in a system property. The helpers then act as the server's other
 * clients. newUser and token go through its REST routes, call sends raw requests, and
 * signallingPeer joins a room over Socket.IO. events reads back the log that start redirected the
 * server's output into.
 */
package de.quaririx.app

import de.quaririx.stubs.AndroidKeyStoreStandIn
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's side of a run: registers the device key store stand-in and starts the stand-in server
 * (stubs/server) once per JVM, pointing the app's host settings (BuildConfig) at it. The server's
 * output goes to target/standin-<pid>.log; its `EVENT …` lines tell what changed on the server.
 */
object StandIn {
    /**
     * The pid in the name keeps JVMs running at the same time from sharing a log.
     */
    private val log = File("target/standin-${ProcessHandle.current().pid()}.log")
    /**
     * Passed to the server with --release-file, and deleted before each start so that an old file
     * with the same pid is not reused.
     */
    val releaseFile = File("target/standin-release-${ProcessHandle.current().pid()}.json")

    fun start() {
        // The key store is installed on every call, even when the server is already up.
        AndroidKeyStoreStandIn.install()
        // The port property set below is the once-per-JVM guard.
        if (System.getProperty("quaririx.standin.port") != null) return
        log.parentFile.mkdirs()
        releaseFile.delete()
        // The 0 argument is passed as the port; the port actually used is read back from the
        // LISTENING line below.
        val process = ProcessBuilder("node", "stubs/server/server.js", "0", "--release-file", releaseFile.path)
            .redirectErrorStream(true).redirectOutput(log).start()
        // The server process ends when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls the log every 50 ms for up to 20 s. A dead process or a passed deadline fails with
        // the log's text.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        var port: String? = null
        while (port == null) {
            check(process.isAlive && System.nanoTime() < deadline) { "stand-in server did not start: ${log.readText()}" }
            port = log.readLines().firstOrNull { it.startsWith("LISTENING ") }?.removePrefix("LISTENING ")?.trim()
            if (port == null) Thread.sleep(50)
        }
        val host = "http://127.0.0.1:$port"
        System.setProperty("quaririx.standin.port", port)
        // Base URLs end in a slash because request paths are appended to them, as UpdateChecker
        // appends "api/app/latest"; the socket URLs do not.
        System.setProperty("de.quaririx.app.STREAM_BASE_URL", "$host/")
        System.setProperty("de.quaririx.app.COMMUNITY_BASE_URL", "$host/")
        System.setProperty("de.quaririx.app.CHAT_SOCKET_URL", host)
        System.setProperty("de.quaririx.app.SIGNALING_URL", host)
    }

    /**
     * Shared by newUser, token's default and AppRule.logIn.
     */
    const val PASSWORD = "geheim123"

    /** Registers a fresh account on the stand-in (test setup, not the app's path) and returns its name. */
    fun newUser(prefix: String = "u"): String {
        // Prefix plus the last 8 digits of nanoTime, e.g. "u" followed by eight digits, so
        // repeated runs against one server get new names.
        val name = prefix + System.nanoTime().toString().takeLast(8)
        call("POST", "api/auth/register", body = """{"username":"$name","password":"$PASSWORD",""" +
            """"password_confirm":"$PASSWORD","email":"$name@example.org","birthdate":"2000-01-01"}""")
        return name
    }

    /** The stand-in's stream token for an account. */
    fun token(username: String, password: String = PASSWORD): String =
        Regex("\"token\":\"([^\"]+)\"").find(
            call("POST", "api/auth/login", body = """{"username":"$username","password":"$password"}"""),
        )!!.groupValues[1]

    /** One REST call to the stand-in, for setup and for checking its state; returns the body, fails on an error status. */
    fun call(method: String, path: String, token: String? = null, body: String? = null): String {
        // Reads the port property, so it works only after start.
        val c = java.net.URL("http://127.0.0.1:${System.getProperty("quaririx.standin.port")}/$path")
            .openConnection() as java.net.HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            // doOutput must be set before the body is written.
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request; any status of 400 or more fails with the error
        // body.
        check(c.responseCode < 400) { "$method $path: ${c.responseCode} ${c.errorStream?.reader()?.readText()}" }
        return c.inputStream.reader().readText()
    }

    /** [user]'s signalling socket in [roomId], as the host's or a viewer's app would hold it; fails if the join is refused. */
    fun signallingPeer(user: String, roomId: String): io.socket.client.Socket {
        // A new connection every time, websocket only and without reconnection, authenticated with
        // a fresh login token.
        val socket = io.socket.client.IO.socket("http://127.0.0.1:${System.getProperty("quaririx.standin.port")}",
            io.socket.client.IO.Options().apply {
                forceNew = true
                reconnection = false
                transports = arrayOf("websocket")
                auth = mapOf("token" to token(user))
            })
        val joined = java.util.concurrent.CompletableFuture<org.json.JSONObject>()
        socket.on(io.socket.client.Socket.EVENT_CONNECT) {
            // Emitted from the connect handler so the join goes out only after connecting; the
            // ack's first argument is the server's JSON reply.
            socket.emit("join-room", arrayOf(org.json.JSONObject().put("roomId", roomId)),
                io.socket.client.Ack { joined.complete(it[0] as org.json.JSONObject) })
        }
        socket.connect()
        // get throws if no ack arrives within 10 s.
        check(!joined.get(10, TimeUnit.SECONDS).has("error")) { "join-room $roomId refused for $user" }
        return socket
    }

    /** The server's `EVENT` lines so far, without the prefix. */
    fun events(): List<String> = log.readLines().filter { it.startsWith("EVENT ") }.map { it.removePrefix("EVENT ") }
}

/** Base of the app's Robolectric tests: the stand-in server and key store are up before the app starts. */
abstract class StandInTest {
    /**
     * JvmStatic makes this a real static for JUnit's BeforeClass, so the server is up before each
     * test class's rule starts the activity.
     */
    companion object {
        @JvmStatic
        @org.junit.BeforeClass
        fun startStandIn() = StandIn.start()
    }
}
