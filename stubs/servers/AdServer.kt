/*
 * Stand-in for the VAST ad server: serves the VAST files shipped under stubs/data/vast
 * (GET /vast/<name>, with "{{base}}" in a file replaced by this server's address so wrapper and
 * tracking URLs lead back here) and accepts tracking pings (GET /track/...), kept in `received`.
 */
package servers

class AdServer(port: Int = 0) : StandInServer(port) {
    init {
        route("/vast/") { request ->
            val file = dataFile("vast/" + request.path.removePrefix("/vast/") + ".xml")
            if (file.isFile) StandInResponse(200, file.readText().replace("{{base}}", baseUrl), "application/xml")
            else StandInResponse(404, "<VAST version=\"3.0\"/>", "application/xml")
        }
        route("/track/") { StandInResponse(200, "") }
    }
}
