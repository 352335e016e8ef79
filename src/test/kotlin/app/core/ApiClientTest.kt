/*
 * Robolectric tests of ApiClient against a local StandInServer with one JSON and one XML route,
 * called through the Feeds Retrofit interface. endpoint() points the config at the server and
 * hands ApiClient the featuredCategory endpoint, so its base URL comes from config.
 */
package app.core

import app.platform.core.config.ConfigProvider
import app.support.network.RequestSigner
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import retrofit2.Call
import retrofit2.http.GET
import servers.StandInResponse
import servers.StandInServer
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.config.FLIConfigModel

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val server = StandInServer()
        .route("/content/feed") { StandInResponse(200, "{\"title_text\":\"Evening news\"}") }
        .route("/content/item") { StandInResponse(200, "<item><title>Evening news</title></item>", "application/xml") }
        .start()

    interface Feeds {
        @GET("content/feed") fun feed(): Call<Feed>
        @GET("content/item") fun item(): Call<Item>
    }

    /**
     * titleText is filled from title_text, so the JSON client maps snake_case names onto it.
     */
    class Feed(val titleText: String?)

    /**
     * strict = false lets Simple XML skip elements the class does not declare.
     */
    @Root(name = "item", strict = false)
    class Item {
        @field:Element(name = "title")
        var title: String? = null
    }

    @After
    fun stop() = server.stop()

    private fun endpoint(): FLIConfigModel.EndpointConfig? {
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to server.baseUrl))
        return ConfigProvider.apiSection().endpoints["featuredCategory"]
    }

    @Test
    fun jsonAndXmlClientsReachTheServerSignedAndWithCookies() {
        val url = HttpUrl.parse(server.baseUrl)!!
        // Saved in the app's cookie jar before any client is built; both requests must carry it.
        app.cookieJar.saveFromResponse(url, listOf(Cookie.parse(url, "session=abc; Max-Age=3600")!!))

        val json = ApiClient(app, endpoint()).retrofit!!.create(Feeds::class.java)
        assertEquals("Evening news", json.feed().execute().body()?.titleText)
        val xml = ApiClient(app, endpoint(), ApiClient.ResponseFormat.XML).retrofit!!.create(Feeds::class.java)
        assertEquals("Evening news", xml.item().execute().body()?.title)

        assertEquals(2, server.received.size)
        server.received.forEach {
            assertEquals("session=abc", it.headers["cookie"])
            // Every request carries a signature of 64 lowercase hex characters; header names are
            // looked up in lowercase.
            assertTrue(it.headers[RequestSigner.SIGNATURE_HEADER.lowercase()].orEmpty().matches(Regex("[0-9a-f]{64}")))
        }
    }

    @Test
    fun invalidBaseUrlLeavesNoRetrofitUntilUpdated() {
        val client = ApiClient(app, FLIConfigModel.EndpointConfig(mapOf("baseUrl" to "not a url")))
        // A base URL that does not parse leaves retrofit null rather than throwing.
        assertNull(client.retrofit)
        // Retrofit needs its base URL to end with a slash.
        client.updateBaseUrl(server.baseUrl + "/")
        assertEquals("Evening news", client.retrofit!!.create(Feeds::class.java).feed().execute().body()?.titleText)
    }
}
