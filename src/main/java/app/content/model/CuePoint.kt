/*
 * Holds one ad break; adCount and playedCount sit outside the constructor, so every new cue starts
 * at 1 and 0.
 */
package app.content.model

/**
 * An ad break: time and endTime in whole seconds; isSkipped once it has played or been passed.
 */
class CuePoint(
    var time: Long = 0,
    var endTime: Long = 0,
    var isSkipped: Boolean = false
) {
    /** The ads in its pod (1 until the ad engine has loaded them) and how many have played. */
    var adCount: Int = 1
    var playedCount: Int = 0
}
