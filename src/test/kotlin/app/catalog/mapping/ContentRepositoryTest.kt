/*
 * Robolectric tests of ContentRepository against a local ContentServer. setUp points the config's
 * serverUrl at it before the repository is built, so every request lands there and is recorded in
 * server.received. Each test drains the rx Observables with all() and checks the mapped models and
 * what the server saw.
 */
package app.catalog.mapping

import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.Series
import app.core.App
import app.platform.core.config.ConfigProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.ContentServer
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.data.domain.TveRepository

/** The catalogue: CtvDataStore over HTTP from the content stand-in, mapped by CatalogMapper. */
@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    /**
     * Started as each test instance is built; JUnit makes one instance per test, so each test gets
     * its own server and received list, and tearDown stops it.
     */
    private val server = ContentServer().start()
    private lateinit var repository: ContentRepository

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as App
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to server.baseUrl))
        // Built after the config update so apiSection already carries the server's URL.
        repository = ContentRepository(CtvDataStore(app, ConfigProvider.apiSection()), CatalogMapper())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Blocks until the Observable completes and returns every emission in order.
     */
    private fun <T> rx.Observable<T>.all(): List<T> = toList().toBlocking().single()

    /**
     * Looks through every emitted list; throws when no category has that name.
     */
    private fun category(name: String): Category =
        repository.fetchCatalog().all().flatten().distinctBy { it.name }.first { it.name == name }

    @Test
    fun catalogueListsLiveThenFeaturedThenSeriesCategoriesOnce() {
        val lists = repository.fetchCatalog().all()
        // Two emissions, featured then series, each led by Live.
        assertEquals(listOf(listOf("Live", "Featured"), listOf("Live", "Prayer", "Music")),
            lists.map { list -> list.map { it.name } })
        assertEquals(listOf("/content/featured", "/content/series"), server.received.map { it.path })
    }

    @Test
    fun featuredCategoryGetsTheHighestBitrateVideoFromTheVideoEndpoint() {
        val featured = repository.fetchCategory(category("Featured")).all().single()
        val items = featured.items.map { it as MediaItem }
        assertEquals(listOf("feat-100", "feat-101"), items.map { it.id })
        assertEquals("${server.baseUrl}/video/feat-100_2400k.mp4", items[0].videoInfo.url)
        // Duration of 1520 s, and the same length in milliseconds, 1520 × 1000.
        assertEquals(listOf(1520L, 1520_000L), listOf(items[0].videoInfo.streamDuration, items[0].videoInfo.streamLengthMills))
        // The mapped item points back at the category it was fetched for.
        assertEquals(featured, items[0].category)
    }

    @Test
    fun seriesCategoryGetsItsSeriesAndASeriesItsEpisodes() {
        val prayer = repository.fetchCategory(category("Prayer")).all().single()
        val series = prayer.items.map { it as Series }
        assertEquals(listOf("Morning_Prayer", "Evening_Rosary"), series.map { it.id })
        assertEquals("Lauds from the chapel, every weekday.", series[0].description)

        val episodes = repository.listSeriesContent(series[0]).all().single()
        // Index ids follow the feed, the audio-only entry leaves a gap, the re-run's repeated name is dropped.
        assertEquals(listOf(0 to "mp-1", 2 to "mp-3"), episodes.map { it.index to it.id })
        assertEquals("${server.baseUrl}/video/mp-1_1800k.mp4", episodes[0].videoInfo.url)
        // The series id goes in byCustomValue; token is empty because signIn has not run.
        assertEquals(mapOf("byCustomValue" to "{\$showSeries}{Morning_Prayer}", "token" to "", "format" to "json"),
            server.received.last().query)
    }

    @Test
    fun theAppsRepositoryFindsACategorysItemById() {
        val tve = TveRepository(repository)
        // Items must be drained first, because getItem looks up what observeItems loaded.
        tve.observeItems()!!.all()
        assertEquals("Evening Rosary", tve.getItem("Evening_Rosary")?.title)
    }

    @Test
    fun mediaDetailsAndSignInToken() {
        val item = MediaItem(id = "feat-100", title = "Advent Reflections")
        val detailed = repository.fetchMediaDetails(item).all().single()
        // The details request gives the 3600k file, where the featured listing gave 2400k for the
        // same id.
        assertEquals("${server.baseUrl}/video/feat-100_3600k.mp4", detailed.videoInfo.url)
        assertEquals("Advent Reflections", detailed.title)

        val token = repository.signIn().all().single()
        assertEquals("guest-7f3a9c21e4", token)
        // Sign-in sends a Basic authorization header, checked as the exact text the server got.
        assertEquals("Basic Og==", server.received.last().headers["authorization"])
        repository.setToken(token)
        assertEquals(true, repository.hasToken())
        repository.fetchMediaDetails(item).all()
        // After setToken the token rides on later requests as a query parameter.
        assertEquals("guest-7f3a9c21e4", server.received.last().query["token"])
    }
}
