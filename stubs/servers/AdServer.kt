/*
 * Stand-in for the VAST ad server: serves the VAST files shipped under stubs/data/vast
 * (GET /vast/<name>: preroll and midroll are the config's ad URLs; "{{base}}" in a file is replaced
 * by the server's address so wrapper and tracking URLs lead back to it) and takes tracking pings
 * (GET /track/...), kept in `received`.
 * install() adds the same routes to another stand-in server (the config's one serverUrl).
 */
package servers

class AdServer(port: Int = 0) : StandInServer(port) {
    init {
        install(this)
    }

    companion object {
        fun install(server: StandInServer) {
            server.route("/vast/") { request ->
                val file = dataFile("vast/" + request.path.removePrefix("/vast/") + ".xml")
                if (file.isFile) StandInResponse(200, file.readText().replace("{{base}}", server.baseUrl), "application/xml")
                else StandInResponse(404, "<VAST version=\"3.0\"/>", "application/xml")
            }
            server.route("/track/") { StandInResponse(200, "") }
        }
    }
}
