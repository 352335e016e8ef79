/*
 * Maps feed data into the app's content models. buildCategories makes the category list from a
 * Section, and populateCategory then fills one category's items from a Feed. withVideoSource and
 * addEpisodes attach playback info to items and series. Each of these picks an entry's
 * highest-bitrate video through BitrateComparator and prefixes its path with the configured
 * "video" endpoint. populateCategory and addEpisodes append to the object passed in, so calling
 * them again on the same object adds the items again.
 */
package app.catalog.mapping

import app.config.getConfig
import app.content.model.Category
import app.content.model.Episode
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.content.model.Series
import app.model.feed.Feed
import app.model.feed.Section
import app.model.feed.SignInPayload
import java.util.Date
import java.util.Locale

class CatalogMapper {
    fun buildCategories(section: Section?): List<Category> {
        val categories = mutableListOf<Category>()
        // Live is always added first, and distinctBy keeps first occurrences, so a section
        // category also named "Live" is dropped.
        categories.add(liveCategory)
        // Titles are compared after formatting, so "featured" matches too. A null section formats
        // to "", which goes to the else branch and yields only the live category.
        if (formatTitle(section?.title ?: "") == formatTitle("Featured")) {
            categories.add(
                    Category(
                            name = section?.title ?: "",
                            title = formatTitle(section?.title ?: "")
                    )
            )
        } else {
            // Every category of every entry is added, so repeated names appear here until
            // distinctBy removes them.
            section?.entries?.forEach { entry ->
                entry.categories.forEach { category ->
                    categories.add(
                            Category(
                                    name = category.name,
                                    title = formatTitle(category.name)
                            )
                    )
                }
            }
        }
        return categories.distinctBy { it -> it.name }
    }

    /**
     * Every buildCategories call on this mapper returns this same Category object, with one fixed
     * HLS item.
     */
    private val liveCategory =
            Category(
                    name = "Live",
                    title = formatTitle("Live"),
                    isLive = true,
                    items =
                            listOf(
                                    MediaItem(
                                            id = "Live",
                                            title = "Sample Channel - Live",
                                            videoInfo =
                                                    PlaybackTime(
                                                            url = "http://live-stream.example/live/master.m3u8",
                                                            videoCodec = "hls",
                                                            isLive = true
                                                    ),
                                            isLive = true
                                    )
                            )
            )

    /**
     * Underscores become spaces and the rest is uppercased, so "top_stories" becomes "TOP
     * STORIES". Uppercasing follows the default locale.
     */
    fun formatTitle(title: String) = title.replace("_", " ").uppercase(Locale.getDefault())

    /**
     * Spaces become underscores with the case unchanged, so "My Show" becomes "My_Show".
     */
    fun toResourceId(id: String) = id.replace(" ", "_")

    /**
     * The endpoint's baseUrl and path are joined and prefixed, so baseUrl "B", path "P/" and url
     * "x.mp4" give "BP/x.mp4". With no "video" endpoint, the url is returned unchanged.
     */
    fun buildVideoUrl(url: String): String {
        val cms =
                getConfig().endpoints["video"]?.let {
                    it.baseUrl + it.path
                }
                        ?: ""
        return "$cms$url"
    }

    fun populateCategory(feed: Feed?, category: Category): Category? {
        // Branches match on the formatted title. A Live category is returned untouched.
        when (category.title) {
            formatTitle("Live") -> {}
            formatTitle("Featured") -> {
                // Each entry with at least one video content becomes a MediaItem, and entries
                // without video are skipped.
                feed?.entries?.forEach { entry ->
                    if (entry.content.any { it.contentType == "video" }) {
                        // first() cannot fail here because of the any check above. The comparator
                        // sorts bitrate from highest down, so this is the highest-bitrate video.
                        val content =
                                entry.content
                                        .filter { it.contentType == "video" }
                                        .sortedWith(BitrateComparator())
                                        .first()
                        // The chosen content's title serves as the URL path. streamLengthMills is
                        // the duration times 1000, so 90 gives 90000.
                        category.items =
                                category.items +
                                        MediaItem(
                                                id = entry.guid ?: "",
                                                title = entry.title ?: "",
                                                date = entry.pubDate?.let { pubDate -> Date(pubDate) },
                                                description = entry.description ?: "",
                                                featuredCellThumbnail = entry.defaultThumbnailUrl ?: "",
                                                cellThumbnail = entry.defaultThumbnailUrl ?: "",
                                                videoInfo =
                                                        PlaybackTime(
                                                                url = buildVideoUrl(content.title),
                                                                videoCodec = "mp4",
                                                                streamDuration = content.duration.toLong(),
                                                                streamLengthMills = content.duration.toLong() * 1000
                                                        ),
                                                category = category
                                        )
                    }
                }
            }
            else -> {
                // Only entries whose first category name equals this category's name, not its
                // title, become Series.
                feed?.entries?.forEach { entry ->
                    if (category.name == entry.categories.firstOrNull()?.name) {
                        category.items =
                                category.items +
                                        Series(
                                                id = toResourceId(entry.title ?: ""),
                                                title = entry.title ?: "",
                                                description = entry.seriesDescription ?: "",
                                                featuredCellThumbnail = entry.publicUrl ?: "",
                                                cellThumbnail = entry.publicUrl ?: "",
                                                category = category
                                        )
                    }
                }
            }
        }
        // The category passed in is always the one returned, never null.
        return category
    }

    /**
     * Every entry with video overwrites item, so the last such entry wins. If no entry has video,
     * content comes back unchanged.
     */
    fun withVideoSource(feed: Feed?, content: MediaItem): MediaItem? {
        var item = content
        feed?.entries?.forEach { entry ->
            if (entry.content.any { it.contentType == "video" }) {
                val video =
                        entry.content
                                .filter { it.contentType == "video" }
                                .sortedWith(BitrateComparator())
                                .first()
                // Copies the listed fields of content and replaces only the playback info.
                item =
                        MediaItem(
                                id = content.id,
                                title = content.title,
                                date = content.date,
                                description = content.description,
                                cellThumbnail = content.cellThumbnail,
                                featuredCellThumbnail = content.featuredCellThumbnail,
                                category = content.category,
                                videoInfo =
                                        PlaybackTime(
                                                url = buildVideoUrl(video.title),
                                                videoCodec = "mp4",
                                                streamDuration = video.duration.toLong(),
                                                streamLengthMills = video.duration.toLong() * 1000
                                        )
                        )
            }
        }
        return item
    }
    /**
     * index is the entry's position in the whole feed, skipped entries included. So entries
     * [video, no video, video] get indices 0 and 2.
     */
    fun addEpisodes(feed: Feed?, series: Series): List<Episode>? {
        feed?.entries?.forEachIndexed { index, entry ->
            if (entry.content.any { it.contentType == "video" }) {
                val video =
                        entry.content
                                .filter { it.contentType == "video" }
                                .sortedWith(BitrateComparator())
                                .first()
                // Appends to series.episodes, and each episode takes the category of its series.
                series.episodes =
                        series.episodes +
                                Episode(
                                        index = index,
                                        id = entry.guid ?: "",
                                        title = entry.title ?: "",
                                        description = entry.description ?: "",
                                        featuredCellThumbnail = entry.defaultThumbnailUrl ?: "",
                                        cellThumbnail = entry.defaultThumbnailUrl ?: "",
                                        series = series,
                                        date = entry.pubDate?.let { Date(it) },
                                        videoInfo =
                                                PlaybackTime(
                                                        url = buildVideoUrl(video.title),
                                                        videoCodec = "mp4",
                                                        streamDuration = video.duration.toLong(),
                                                        streamLengthMills = video.duration.toLong() * 1000,
                                                ),
                                        category = series.category
                                )
            }
        }
        // Only the returned list is deduplicated by id, keeping the first, and series.episodes
        // keeps any repeats. Entries without a guid all share id "", so only the first of them
        // survives.
        return series.episodes
                .distinctBy { it.id }
    }
    /**
     * Reads the "token" key of the payload's data through toString. A missing payload, data or key
     * gives "".
     */
    fun extractToken(payload: SignInPayload?): String {
        return payload?.data?.get("token")?.toString() ?: ""
    }
}
