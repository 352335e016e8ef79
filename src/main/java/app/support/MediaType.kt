/*
 * Three stream formats; declaration order fixes each constant's ordinal.
 */
package app.support

/** The stream format of a media file. */
enum class MediaType {
    HLS,
    DASH,
    MP4
}
