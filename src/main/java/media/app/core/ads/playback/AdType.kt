/*
 * Names the two break positions; AdsTracker puts the name into its action.
 */
package media.app.core.ads.playback

/**
 * Where an ad break sits: before the content (first second) or inside it.
 */
enum class AdType {
    Preroll,
    Midroll
}
