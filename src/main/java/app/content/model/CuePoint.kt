package app.content.model

/**
 * An ad break: time and endTime in whole seconds; isSkipped once it has played or been passed.
 */
class CuePoint(
    var time: Long = 0,
    var endTime: Long = 0,
    var isSkipped: Boolean = false
)
