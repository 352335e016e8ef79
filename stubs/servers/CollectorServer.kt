/*
 * Stand-in for the analytics collectors: takes GoogleReporter's batch POSTs (POST /batch, one hit
 * a line) and JwReporter's pings (GET /playback?..., GET /media?...) and keeps every hit, parsed
 * into its parameters, in `hits` as (path, parameters).
 */
package servers

import java.util.Collections

class CollectorServer(port: Int = 0) : StandInServer(port) {
    val hits: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    init {
        route("/batch") { request ->
            val lines = request.body.lines().filter { it.isNotBlank() }
            lines.forEach { hits.add(request.path to parseQuery(it)) }
            StandInResponse(200, "{\"hits\":${lines.size}}")
        }
        listOf("/playback", "/media").forEach { path ->
            route(path) { request ->
                hits.add(request.path to request.query)
                StandInResponse(200, "{\"hits\":1}")
            }
        }
    }
}
