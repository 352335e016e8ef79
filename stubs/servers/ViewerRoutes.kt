/*
 * Content-server stand-in routes for playback, downloads and the viewer's own marks, added to the
 * content server by install(): the media files of media.json and featured.json (bytes in
 * proportion to the file's duration and bitrate), an item's video info (its best-bitrate video
 * file; subscription-only as viewer.json lists) and its authorisation (a fresh token each time),
 * and favourites and user actions per item, starting from viewer.json and kept while it runs.
 *   GET /video/<file>                               the file's bytes
 *   GET /video/<guid>, GET /video/<guid>/authorize  PlaybackTime JSON; 404 for an unknown guid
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
        val subscriptionOnly = viewer.getAsJsonArray("subscriptionOnly").map { it.asString }.toSet()

        server.route("/video/") { request ->
            val name = request.path.removePrefix("/video/")
            entries().flatMap { files(it) }.firstOrNull { it.get("title").asString == name }?.let { file ->
                // One byte per kilobit of the file, so a download's progress has something to count.
                val size = file.get("plfile\$duration").asDouble * file.get("plfile\$bitrate").asLong / 1000 / 1000
                return@route StandInResponse(200, "m".repeat(size.toInt().coerceAtLeast(1)), "application/octet-stream")
            }
            val guid = name.removeSuffix("/authorize")
            val file = bestFile(guid) ?: return@route StandInResponse(404, """{"error":"unknown video"}""")
            val duration = file.get("plfile\$duration").asDouble.toLong()
            val info = JsonObject().apply {
                addProperty("url", server.baseUrl + "/video/" + file.get("title").asString)
                addProperty("streamDuration", duration)
                addProperty("streamLengthMills", duration * 1000)
                addProperty("requiresSubscription", guid in subscriptionOnly)
                if (name.endsWith("/authorize")) addProperty("token", UUID.randomUUID().toString())
            }
            StandInResponse(200, gson.toJson(info))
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

    private fun entries(): List<JsonObject> = listOf("media.json", "featured.json").flatMap { name ->
        gson.fromJson(StandInServer.dataFile("content/$name").readText(), JsonObject::class.java)
            .getAsJsonArray("entries").map { it.asJsonObject }
    }

    private fun files(entry: JsonObject): List<JsonObject> =
        entry.getAsJsonArray("media\$content")?.map { it.asJsonObject }.orEmpty()

    /** The highest-bitrate video file, or audio when the item has no video. */
    private fun bestFile(guid: String): JsonObject? {
        val all = entries().filter { it.get("guid").asString == guid }.flatMap { files(it) }
        return all.filter { it.get("plfile\$contentType")?.asString == "video" }.ifEmpty { all }
            .maxByOrNull { it.get("plfile\$bitrate").asLong }
    }
}
