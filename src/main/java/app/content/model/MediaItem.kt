/*
 * Models a playable catalog entry on top of BaseMediaItem, adding playback, cue-point and storage
 * data. Constructor parameters without val or var are only forwarded to BaseMediaItem, and the
 * rest become properties of this class. Cue-point lookups turn millisecond positions into whole
 * seconds and compare them with each CuePoint's time. saveToDatabase writes one row keyed by
 * cacheKey and loadFromDatabase reads it back by the same key. fromEntity and groupIntoCategories
 * rebuild items from stored rows, where nested objects are kept as Gson JSON and the cast as one
 * star-joined string.
 */
package app.content.model

import android.content.Context
import app.config.getFeatureConfig
import app.content.ThirdPartyInfo
import app.content.db.entity.MediaItemEntity
import app.content.db.provider.DatabaseProvider
import app.support.StringUtils
import app.support.encoding.Encoder
import app.support.util.IdSanitizer
import app.support.util.TimeUtils
import com.google.gson.Gson
import java.util.Date
import java.util.UUID
import kotlin.math.abs

open class MediaItem(
    index: Int = -1,
    id: String = "",
    playlistId: String = "",
    title: String = "",
    description: String = "",
    formattedDetails: String = "",
    date: Date? = null,
    contentCreator: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    springboardPoster: String = "",
    springboardBackground: String = "",
    isSponsored: Boolean = false,
    brand: String = "",
    extraInfo: String? = null,
    type: String = "",
    additionalDetails: String = "",
    isPromoted: Boolean? = null,
    isAvailable: Boolean = false,
    isEnabled: Boolean = true,
    isDownloadable: Boolean = false,

    var advisory: Advisory? = null,
    var thirdParty: ThirdPartyInfo = ThirdPartyInfo(),
    var subtitle: String = "",
    var supplementaryText: String = "",
    var videoInfo: PlaybackTime = PlaybackTime(),
    var parentItem: MediaItem? = null,

    var category: Category = Category(),
    var uuid: UUID? = null,
    var seriesId: String? = null,
    val episodeId: String? = "",
    val rating: String = "",
    val duration: Int = -1,
    val director: String = "",
    val cast: List<String> = emptyList(),
    val sequenceNumber: Int? = null,
    val isLive: Boolean = false,
    var cuePoints: List<CuePoint> = emptyList(),
    val captionsUrl: String = "",
    val captionsMimeType: String = "",
    val isPremium: Boolean = false,
    var isWatched: Boolean = false,
    val program: String = "",
    var isFavorite: Boolean = false,
    var isCompleted: Boolean = false,
    var deepLinkId: String = "",
    var streamId: String = ""
) : BaseMediaItem(
    index = index,
    id = id,
    title = title,
    description = description,
    formattedDetails = formattedDetails,
    cellThumbnail = cellThumbnail,
    featuredCellThumbnail = featuredCellThumbnail,
    springboardPoster = springboardPoster,
    springboardBackground = springboardBackground,
    isSponsored = isSponsored,
    date = date,
    contentCreator = contentCreator,
    isAvailable = isAvailable,
    brand = brand,
    extraInfo = extraInfo,
    type = type,
    additionalDetails = additionalDetails,
    isPromoted = isPromoted,
    isEnabled = isEnabled,
    isDownloadable = isDownloadable
) {
    // The viewer's like or dislike ("like" or "dislike"), null when neither.
    var userAction: String? = null
    // These flags, like userAction, are not constructor parameters, so copy(), saveToDatabase and
    // fromEntity never carry them and a rebuilt item starts with false.
    var isLocked: Boolean = false
    var isUpcoming: Boolean = false

    // Integer division drops the remainder toward zero, so 1999 ms gives 1 s and -1500 ms gives -1
    // s.
    private fun toSeconds(ms: Long): Long = ms / 1000

    // Copy without playlist, type, extra info, supplementary text, series/episode ids, live flag and captions MIME type
    fun copy(): MediaItem = MediaItem(
        index = index,
        id = id,
        title = title,
        description = description,
        formattedDetails = formattedDetails,
        date = date,
        contentCreator = contentCreator,
        cellThumbnail = cellThumbnail,
        featuredCellThumbnail = featuredCellThumbnail,
        springboardPoster = springboardPoster,
        springboardBackground = springboardBackground,
        isSponsored = isSponsored,
        brand = brand.toString(),
        additionalDetails = additionalDetails.toString(),
        isPromoted = isPromoted,
        isAvailable = isAvailable,
        isEnabled = isEnabled,
        isDownloadable = isDownloadable,
        advisory = advisory,
        thirdParty = thirdParty,
        subtitle = subtitle,
        videoInfo = videoInfo,
        parentItem = parentItem,
        category = category,
        uuid = uuid,
        rating = rating,
        duration = duration,
        director = director,
        cast = cast,
        sequenceNumber = sequenceNumber,
        cuePoints = cuePoints,
        captionsUrl = captionsUrl,
        isPremium = isPremium,
        isWatched = isWatched,
        program = program,
        isFavorite = isFavorite,
        isCompleted = isCompleted,
        deepLinkId = deepLinkId,
        streamId = streamId
    )

    // Resets the CuePoint objects in place, and copy() passes the same list, so a copy and its
    // source see the reset. After it every cue sits at time 0, so findCuePointAt(500) returns the
    // first cue in the list.
    fun clearCuePoints() {
        cuePoints.forEach { cuePoint ->
            cuePoint.isSkipped = false
            cuePoint.time = 0
        }
    }

    // Items built by copy() or fromEntity have an empty captionsMimeType, so for them the result
    // always comes from StringUtils.isValidCaptionsUrl alone.
    fun hasValidCaptions(): Boolean =
        if (captionsUrl.isNotBlank() && captionsMimeType.isNotBlank()) true
        else StringUtils.isValidCaptionsUrl(captionsUrl)

    // Matches only when the cue's time equals the whole second exactly, so 12 750 ms becomes 12 s
    // and hits a cue at 12 but not one at 13. When several unskipped cues share that second, the
    // first in the list wins. Returns null when the list is empty or nothing matches.
    fun findCuePointAt(positionMs: Long): CuePoint? {
        val timeS = toSeconds(positionMs)
        cuePoints.let { cuePoints ->
            return if (cuePoints.isNotEmpty()) cuePoints.firstOrNull { cue ->
                !cue.isSkipped && abs(cue.time - timeS) == 0L
            } else null
        }
    }

    // Inside the with block, endTime means the parameter, the target second, while cue.endTime is
    // the cue's own end. A cue that is not skipped matches when its time falls inside the window.
    // Outside the window it matches only when strict matching is on and the cue spans the target,
    // meaning time <= target <= cue.endTime. Example: a seek from 10 s to 40 s against a cue with
    // time 5 and endTime 45 is outside the window, but it matches under strict mode.
    private fun matchesCue(cue: CuePoint, endTime: Long, isOutside: (Long) -> Boolean) = with(cue) {
        when {
            isSkipped -> false
            // out of bounds
            isOutside(time) -> when {
                !getFeatureConfig().isStrictCuePointMatch() -> false
                time > endTime || cue.endTime < endTime -> false
                else -> true
            }
            // inside bounds
            else -> true
        }
    }

    // Gives null for equal positions. Going forward, the window runs from the start second + 1 to
    // the target second, and the list is scanned from the end. Going backward, the window runs
    // from the target second to the start second - 1, and the list is scanned from the front.
    // Example: with cues at 10, 20 and 30, 10 500 to 30 000 ms returns 30, and 30 000 to 5 000 ms
    // returns 10. A move within one second, such as 10 100 to 10 900, leaves an empty window, so
    // only the strict span rule can match.
    fun findCuePointBetween(fromMs: Long, toMs: Long): CuePoint? {
        if (fromMs == toMs) return null
        val timeS = toSeconds(fromMs)
        val endTimeS = toSeconds(toMs)
        return when {
            // Forward
            fromMs < toMs -> cuePoints.asReversed().firstOrNull { cue ->
                matchesCue(cue, endTimeS) { timeS + 1 > it || endTimeS < it }
            }
// Backward
            else -> cuePoints.firstOrNull { cue ->
                matchesCue(cue, endTimeS) { endTimeS > it || timeS - 1 < it }
            }
        }
    }

    // Built from id + title, so changing either one makes loadFromDatabase miss a row saved under
    // the old key.
    val cacheKey: String
        get() = Encoder.encode(IdSanitizer.sanitize(id + title))

    // Maps each cue's time through TimeUtils.toMilliseconds, keeping list order; no cues gives an
    // empty list.
    val cuePointTimes: List<Long>
        get() = cuePoints.map { TimeUtils.toMilliseconds(it.time) }

    // categoryId is null when no content row exists for category.contentId. A JSON column
    // becomes null when Gson throws.
    fun saveToDatabase(context: Context) {
        // Cue points, captionsMimeType, type, series and episode ids, uuid, parentItem and
        // supplementaryText are not written, so fromEntity cannot restore them.
        DatabaseProvider.getDatabase(context).run {
            // Runs before the findByKey lookup below, so a content row for this category can exist
            // when categoryId is resolved.
            contentDao().insert(category)
            // insertOrUpdate is keyed by cacheKey. The cast is joined with "*", so a name
            // containing "*" reads back as two names, and an empty cast is stored as "".
            mediaItemDao().insertOrUpdate(
                key = cacheKey,
                categoryId = contentDao().findByKey(category.contentId).execute()?.timestamp,
                index = index,
                id = id,
                title = title,
                description = description,
                formattedDetails = formattedDetails,
                date = date?.time,
                contentCreator = contentCreator,
                cellThumbnail = cellThumbnail,
                featuredCellThumbnail = featuredCellThumbnail,
                springboardPoster = springboardPoster,
                springboardBackground = springboardBackground,
                isSponsored = isSponsored,
                brand = brand ?: "",
                extraInfo = extraInfo,
                additionalDetails = additionalDetails ?: "",
                isPromoted = isPromoted,
                isEnabled = isEnabled,
                isDownloadable = isDownloadable,
                advisoryJson = runCatching { Gson().toJson(advisory) }.getOrNull(),
                thirdPartyJson = runCatching { Gson().toJson(thirdParty) }.getOrNull(),
                subtitle = subtitle,
                videoInfoJson = runCatching { Gson().toJson(videoInfo) }.getOrNull(),
                rating = rating,
                duration = duration,
                director = director,
                castJson = cast.joinToString("*"),
                sequenceNumber = sequenceNumber,
                captionsUrl = captionsUrl,
                isPremium = isPremium,
                isWatched = isWatched,
                program = program,
                isFavorite = isFavorite,
                isCompleted = isCompleted,
                deepLinkId = deepLinkId,
                isAvailable = isAvailable,
                streamId = streamId
            )
        }
    }

    // Reads nothing from this instance; callers write MediaItem().fromEntity(...) and get a new
    // item. The category is not restored from the row and defaults to a fresh Category.
    fun fromEntity(
        mediaItemDb: MediaItemEntity,
        category: Category = Category()
    ): MediaItem {
        // Null or empty JSON and JSON that fails to parse all leave advisory null.
        val advisory = mediaItemDb.advisoryJson.takeIf { !it.isNullOrEmpty() }?.let {
            runCatching {
                Gson().fromJson<Advisory>(it, AdvisoryTypeToken().type)
            }.getOrNull()
        }
        // Unlike advisory, a missing or unparseable value falls back to a default ThirdPartyInfo,
        // and videoInfo below falls back the same way to PlaybackTime.
        val thirdParty: ThirdPartyInfo =
            (mediaItemDb.thirdPartyJson.takeIf { !it.isNullOrEmpty() }?.let {
                runCatching {
                    Gson().fromJson<ThirdPartyInfo>(it, ThirdPartyTypeToken().type)
                }.getOrNull()
            } ?: ThirdPartyInfo())
        val videoInfo: PlaybackTime =
            (mediaItemDb.videoInfoJson.takeIf { !it.isNullOrEmpty() }?.let {
                runCatching {
                    Gson().fromJson<PlaybackTime>(it, VideoInfoTypeToken().type)
                }.getOrNull()
            } ?: PlaybackTime())
        // "a*b" gives ["a", "b"], while a null or empty column gives an empty list.
        val cast = mediaItemDb.castJson.takeIf { !it.isNullOrEmpty() }?.split("*") ?: emptyList()
        // The date column holds epoch milliseconds and goes back through Date(Long). cuePoints
        // stays empty here.
        return MediaItem(
            index = mediaItemDb.index,
            id = mediaItemDb.id,
            title = mediaItemDb.title,
            description = mediaItemDb.description,
            formattedDetails = mediaItemDb.formattedDetails,
            date = mediaItemDb.date?.let { Date(it.toLong()) },
            contentCreator = mediaItemDb.contentCreator,
            cellThumbnail = mediaItemDb.cellThumbnail,
            featuredCellThumbnail = mediaItemDb.featuredCellThumbnail,
            springboardPoster = mediaItemDb.springboardPoster,
            springboardBackground = mediaItemDb.springboardBackground,
            isSponsored = mediaItemDb.isSponsored,
            brand = mediaItemDb.brand,
            extraInfo = mediaItemDb.extraInfo,
            additionalDetails = mediaItemDb.additionalDetails,
            isPromoted = mediaItemDb.isPromoted,
            isAvailable = mediaItemDb.isAvailable,
            isEnabled = mediaItemDb.isEnabled,
            isDownloadable = mediaItemDb.isDownloadable,
            advisory = advisory,
            thirdParty = thirdParty,
            subtitle = mediaItemDb.subtitle,
            videoInfo = videoInfo,
            category = category,
            rating = mediaItemDb.rating,
            duration = mediaItemDb.duration,
            director = mediaItemDb.director,
            cast = cast,
            sequenceNumber = mediaItemDb.sequenceNumber,
            captionsUrl = mediaItemDb.captionsUrl,
            isPremium = mediaItemDb.isPremium,
            isWatched = mediaItemDb.isWatched,
            program = mediaItemDb.program,
            isFavorite = mediaItemDb.isFavorite,
            isCompleted = mediaItemDb.isCompleted,
            deepLinkId = mediaItemDb.deepLinkId,
            streamId = mediaItemDb.streamId
        )
    }

    // Categories come out in the order their categoryId first appears, since mutableMapOf keeps
    // insertion order, and the "Others" group is added last. Example: ids [7, null, 7, 9] give
    // category 7 with two items, then 9, then Others with one, provided rows exist for 7 and 9.
    fun groupIntoCategories(context: Context, listMediaItemsDb: List<MediaItemEntity>): List<Category> {
        var result: List<Category> = emptyList()
        val db = DatabaseProvider.getDatabase(context)
        val categoriesMap: MutableMap<Long, Category> = mutableMapOf()
        // Collects every entity whose categoryId is null; it is returned only if it ends up
        // holding items.
        val otherCategory = Category(name = "Others")
// 1. Iterate through the list of MediaItemDb
        for (mediaItemDb in listMediaItemsDb) {
            val categoryId = mediaItemDb.categoryId
            if (categoryId == null) {
                // Handle items with null categoryId
                otherCategory.items += MediaItem().fromEntity(mediaItemDb, category = otherCategory)
                // Skips the map lookup below, so a null id never reaches findById.
                continue
            }
// 2. Group media items based on categoryId
            if (categoriesMap.containsKey(categoryId)) {
                // Add MediaItemDb to the existing MediaCategory
                val existingCategory = categoriesMap[categoryId]!!
                // Each rebuilt item points back at the shared Category it is added to.
                existingCategory.items += MediaItem().fromEntity(mediaItemDb, existingCategory)
            } else {
                // Queried only the first time an id shows up. An id with no row is queried again
                // each time it recurs, because nothing is stored for it.
                val contentDb = db.contentDao().findById(categoryId).execute()
                // Entities whose content row is missing are dropped and do not go to Others.
                if (contentDb == null) continue
                categoriesMap[categoryId] = Category().withContent(contentDb)
                // and then add the item to it
                val existingCategory = categoriesMap[categoryId]!!
                existingCategory.items += MediaItem().fromEntity(mediaItemDb, existingCategory)
            }
        }
// 3. Create a list of MediaCategory from the grouped map
        categoriesMap.forEach { result += it.value }
        // Appending Others after the map entries keeps it at the end of the list.
        return if (otherCategory.items.isNotEmpty()) result + otherCategory else result
    }

    // Returns the raw entity for fromEntity to rebuild, or null when nothing was saved under the
    // current id and title.
    fun loadFromDatabase(context: Context): MediaItemEntity? = DatabaseProvider.getDatabase(context).mediaItemDao().findById(cacheKey).execute()
}
