/*
 * Maps a VAST Creative, its Linear ad and that ad's media files with Simple XML. strict = false
 * skips elements the classes don't name, and every field is optional, so a missing element leaves
 * it null. The annotations sit on the accessors, so the parser reads and writes through them.
 * @Keep stops shrinking from renaming what the parser finds by reflection.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "Creative", strict = false)
@Keep
class Creative {
    @get:Element(name = "Linear", required = false)
    @set:Element(name = "Linear", required = false)
    var linear: Linear? = null
}

/**
 * A video ad: its duration ("HH:MM:SS"), the tracking events it fires and its media files.
 */
@Root(name = "Linear", strict = false)
@Keep
class Linear {
    @get:Element(name = "Duration", required = false)
    @set:Element(name = "Duration", required = false)
    var duration: String? = null

    @get:ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    @set:ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
    var trackingEvents: List<Tracking>? = null

    @get:ElementList(name = "MediaFiles", entry = "MediaFile", required = false)
    @set:ElementList(name = "MediaFiles", entry = "MediaFile", required = false)
    var mediaFiles: List<MediaFile>? = null
}

@Root(name = "MediaFile", strict = false)
@Keep
class MediaFile {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var type: String? = null

    /**
     * The URL is the element's text; data = true writes it as CDATA.
     */
    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var url: String? = null
}
