/*
 * Content-server stand-in: the catalogue, media and sign-in feeds that CtvDataStore requests,
 * served on this machine from the data files under stubs/data/content:
 *   /content/featured, /content/series  the feed file of that name, whole (a section and a feed);
 *   /content/media  the entries of media.json filtered by byCustomValue ({$field}{value} matches
 *                   the entry's pl1$field), q (matches the guid) and token (one sign-in gave);
 *   /content/signin the account of signin.json whose username and password the Basic
 *                   Authorization header carries, answered with its token; else 401.
 *   /content/guide/options, /content/guide/details  guide.json's options and details;
 *   /content/guide  the channels of guide.json's guide for the country given (empty if none);
 *   /content/subscriptions, /content/channel  channels.json's subscriptions, and the media of
 *                   the channel given;
 *   /content/usermedia(/items)  the categories of usermedia.json for the user given (401 for an
 *                   unknown user), and the items of the category given.
 * signin.json's first account has empty credentials: that is what the app sends, since its own
 * credentials stay hidden (CredentialDecoder decodes nothing). install() adds the same routes to
 * another stand-in server (the config's one serverUrl); `main` runs it alone (port from the first
 * argument, default 8080: the config's serverUrl).
 */
package servers

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Base64

class ContentServer(port: Int = 0) : StandInServer(port) {
    init {
        install(this)
    }

    companion object {
        private val gson = Gson()

        fun install(server: StandInServer) {
            server.route("/content/featured") { file("featured.json") }
            server.route("/content/series") { file("series.json") }
            server.route("/content/media") { media(it) }
            server.route("/content/signin") { signIn(it) }
            ViewerRoutes.install(server)
            server.route("/content/guide/options") { json(read("guide.json").get("options")) }
            server.route("/content/guide/details") { json(read("guide.json").get("details")) }
            server.route("/content/guide") {
                json(read("guide.json").getAsJsonObject("guides").get(it.query["country"].orEmpty()) ?: JsonArray())
            }
            server.route("/content/subscriptions") { json(read("channels.json").get("subscriptions")) }
            server.route("/content/channel") { request ->
                json(JsonArray().also { array ->
                    read("channels.json").getAsJsonArray("media").map { it.asJsonObject }
                        .filter { it.get("channel").asString == request.query["channel"] }.forEach(array::add)
                })
            }
            server.route("/content/usermedia") { userMedia(it) }
        }

        private fun read(name: String): JsonObject =
            gson.fromJson(dataFile("content/$name").readText(), JsonObject::class.java)

        private fun file(name: String) = StandInResponse(200, dataFile("content/$name").readText())

        fun accounts(): List<JsonObject> = read("signin.json").getAsJsonArray("accounts").map { it.asJsonObject }

        private fun media(request: StandInRequest): StandInResponse {
            val token = request.query["token"].orEmpty()
            if (token.isNotEmpty() && accounts().none { it.get("token").asString == token }) {
                return StandInResponse(401, """{"error":"unknown token"}""")
            }
            val custom = request.query["byCustomValue"]?.let { Regex("""\{\$(\w+)\}\{(.*)\}""").matchEntire(it) }
            val entries = read("media.json").getAsJsonArray("entries").map { it.asJsonObject }.filter { entry ->
                (custom == null || entry.get("pl1$" + custom.groupValues[1])?.asString == custom.groupValues[2]) &&
                    (request.query["q"] == null || entry.get("guid")?.asString == request.query["q"])
            }
            val feed = JsonObject().apply { add("entries", JsonArray().also { array -> entries.forEach(array::add) }) }
            return StandInResponse(200, gson.toJson(feed))
        }

        private fun json(element: JsonElement) = StandInResponse(200, gson.toJson(element))

        private fun userMedia(request: StandInRequest): StandInResponse {
            val categories = read("usermedia.json").getAsJsonObject("users").getAsJsonArray(request.query["user"].orEmpty())
                ?: return StandInResponse(401, """{"error":"unknown user"}""")
            if (!request.path.endsWith("/items")) {
                return json(JsonArray().also { array ->
                    categories.map { it.asJsonObject }.forEach { category ->
                        array.add(JsonObject().apply { add("id", category.get("id")); add("title", category.get("title")) })
                    }
                })
            }
            val category = categories.map { it.asJsonObject }.firstOrNull { it.get("id").asString == request.query["category"] }
            return json(category?.get("items") ?: JsonArray())
        }

        private fun signIn(request: StandInRequest): StandInResponse {
            val basic = request.headers["authorization"]?.removePrefix("Basic ")
                ?: return StandInResponse(401, """{"error":"no credentials"}""")
            val (user, password) = String(Base64.getDecoder().decode(basic)).split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            val account = accounts().firstOrNull { it.get("username").asString == user && it.get("password").asString == password }
                ?: return StandInResponse(401, """{"error":"wrong credentials"}""")
            val answer = JsonObject().apply {
                add("signInResponse", JsonObject().apply {
                    addProperty("token", account.get("token").asString)
                    addProperty("userName", user)
                })
            }
            return StandInResponse(200, gson.toJson(answer))
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = ContentServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("content stand-in on ${server.baseUrl}")
        }
    }
}
