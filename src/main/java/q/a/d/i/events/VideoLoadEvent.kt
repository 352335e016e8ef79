/*
 * Video load event with error flag, category, title, fixed type name.
 */
package q.a.d.i.events

data class VideoLoadEvent(val withError: Boolean, val category: String, val title: String) : BaseEvent() {
    override fun getEventType(): String = "VideoLoadEvent"
}
