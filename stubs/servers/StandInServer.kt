/*
 * Stand-in server base: a small HTTP server on this machine (loopback only) that the content, ad
 * and analytics stand-ins build on. Each stand-in registers its routes and answers from the data
 * files it ships under stubs/data, never from canned strings.
 */
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as a route sees it. */
class StandInRequest(val method: String, val path: String, val query: Map<String, String>,
                     val headers: Map<String, String>, val body: String)

/** What a route answers. */
class StandInResponse(val status: Int, val body: String, val contentType: String = "application/json")

open class StandInServer(port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Pair<String, (StandInRequest) -> StandInResponse>>()
    /** Every request received, oldest first. */
    val received: MutableList<StandInRequest> = java.util.Collections.synchronizedList(mutableListOf())

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Routes are matched by path prefix, longest first. */
    fun route(prefix: String, handler: (StandInRequest) -> StandInResponse): StandInServer {
        routes.add(prefix to handler)
        routes.sortByDescending { it.first.length }
        return this
    }

    fun start(): StandInServer {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val request = StandInRequest(
            exchange.requestMethod,
            exchange.requestURI.path,
            parseQuery(exchange.requestURI.rawQuery),
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") },
            exchange.requestBody.bufferedReader().readText()
        )
        received.add(request)
        val handler = routes.firstOrNull { request.path.startsWith(it.first) }?.second
        val response = handler?.invoke(request) ?: StandInResponse(404, "{\"error\":\"not found\"}")
        val bytes = response.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                val parts = it.split("=", limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }

        /** A data file shipped under stubs/data. */
        fun dataFile(name: String): File {
            val root = System.getProperty("flicore.stubs.data") ?: "stubs/data"
            return File(root, name)
        }
    }
}
