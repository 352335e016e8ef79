/*
 * Content-server stand-in routes for playback, downloads and the viewer's own marks, added to the
 * content server by install(): video info built from the entries of media.json (best-bitrate file),
 * its authorisation (a fresh token each time), the media files themselves (bytes in proportion to
 * the file's duration and bitrate), and favourites and user actions per item, starting from
 * viewer.json and kept while the server runs.
 *   GET /video/<guid>, GET /video/<guid>/authorize  PlaybackTime JSON; 404 for an unknown guid
 *   GET /media/<file>                               the file's bytes; 404 for an unknown file
 *   POST|DELETE /content/favorites?id=<guid>        {"favorite": true|false}
 *   POST|DELETE /content/useraction?id=<guid>       {"userAction": "<action>"|null}
 */
package servers

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID

object ViewerRoutes {
    private val gson = Gson()

    fun install(server: StandInServer) {
        val viewer = gson.fromJson(StandInServer.dataFile("content/viewer.json").readText(), JsonObject::class.java)
        val favorites = viewer.getAsJsonArray("favorites").map { it.asString }.toMutableSet()
        val actions = viewer.getAsJsonObject("userActions").entrySet().associate { it.key to it.value.asString }.toMutableMap()
        val action = viewer.get("action").asString

        server.route("/video/") { request ->
            val guid = request.path.removePrefix("/video/").removeSuffix("/authorize")
            val file = bestFile(guid) ?: return@route StandInResponse(404, """{"error":"unknown video"}""")
            val duration = file.get("plfile\$duration").asLong
            val info = JsonObject().apply {
                addProperty("url", server.baseUrl + "/media/" + file.get("title").asString)
                addProperty("streamDuration", duration)
                addProperty("streamLengthMills", duration * 1000)
                if (request.path.endsWith("/authorize")) addProperty("token", UUID.randomUUID().toString())
            }
            StandInResponse(200, gson.toJson(info))
        }
        server.route("/media/") { request ->
            val name = request.path.removePrefix("/media/")
            val file = entries().flatMap { files(it) }.firstOrNull { it.get("title").asString == name }
                ?: return@route StandInResponse(404, "")
            // One byte per kilobit of the file, so a download's progress has something to count.
            val size = file.get("plfile\$duration").asLong * file.get("plfile\$bitrate").asLong / 1000 / 1000
            StandInResponse(200, "m".repeat(size.coerceAtLeast(1).toInt()), "application/octet-stream")
        }
        server.route("/content/favorites") { request ->
            val id = request.query["id"].orEmpty()
            if (entries().none { it.get("guid").asString == id }) return@route StandInResponse(404, """{"error":"unknown item"}""")
            when (request.method) {
                "POST" -> favorites.add(id)
                "DELETE" -> favorites.remove(id)
            }
            StandInResponse(200, gson.toJson(mapOf("favorite" to (id in favorites))))
        }
        server.route("/content/useraction") { request ->
            val id = request.query["id"].orEmpty()
            if (entries().none { it.get("guid").asString == id }) return@route StandInResponse(404, """{"error":"unknown item"}""")
            when (request.method) {
                "POST" -> actions[id] = action
                "DELETE" -> actions.remove(id)
            }
            StandInResponse(200, gson.toJson(JsonObject().apply { addProperty("userAction", actions[id]) }))
        }
    }

    private fun entries(): List<JsonObject> =
        gson.fromJson(StandInServer.dataFile("content/media.json").readText(), JsonObject::class.java)
            .getAsJsonArray("entries").map { it.asJsonObject }

    private fun files(entry: JsonObject): List<JsonObject> =
        entry.getAsJsonArray("media\$content")?.map { it.asJsonObject }.orEmpty()

    private fun bestFile(guid: String): JsonObject? =
        entries().filter { it.get("guid").asString == guid }.flatMap { files(it) }
            .maxByOrNull { it.get("plfile\$bitrate").asLong }
}
