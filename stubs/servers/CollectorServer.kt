/*
 * Stand-in for the analytics collectors at the config's collector URLs: GoogleReporter's batch
 * POSTs (/collect/batch, one hit a line) and JwReporter's pings (GET /jw/ping/playback?...,
 * /jw/ping/media?...), each answered with the number of hits taken. hits() gives every hit
 * received, parsed into its parameters, as (path, parameters). install() adds the same routes to
 * another stand-in server (the config's one serverUrl).
 */
package servers

class CollectorServer(port: Int = 0) : StandInServer(port) {
    init {
        install(this)
    }

    fun hits(): List<Pair<String, Map<String, String>>> = synchronized(received) { received.toList() }.flatMap { request ->
        if (request.method == "POST") lines(request).map { request.path to parseQuery(it) }
        else listOf(request.path to request.query)
    }

    companion object {
        private fun lines(request: StandInRequest) = request.body.lines().filter { it.isNotBlank() }

        fun install(server: StandInServer) {
            server.route("/collect/") { StandInResponse(200, "{\"hits\":${lines(it).size}}") }
            server.route("/jw/ping/") { StandInResponse(200, "{\"hits\":1}") }
        }
    }
}
