/*
 * Classifies a URL as audio by its file extension alone.
 */
package app.shared.core.support.media

private val audioExtensions = listOf("mp3", "m4a", "aac", "ogg", "wav", "flac")

/** True when the URL's path names an audio file. */
fun String?.isAudio(): Boolean {
    // Example: "a/song.MP3?t=1" gives "mp3"; null or no dot gives false.
    val path = this?.substringBefore('?')?.substringAfterLast('.', "")?.lowercase() ?: return false
    return path in audioExtensions
}
