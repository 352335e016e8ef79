/*
 * Maps a VAST Wrapper element with Simple XML, ignoring elements it doesn't name. The tag URI is
 * read from element text that may be CDATA, Impression elements sit directly under Wrapper, and
 * Creatives reuse the Creative mapping; each absent part stays null.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * An ad served elsewhere: adTagUri is the VAST to load next; its own impressions and tracking
 * fire too.
 */
@Root(name = "Wrapper", strict = false)
@Keep
class Wrapper {
    @get:Element(name = "VASTAdTagURI", required = false, data = true)
    @set:Element(name = "VASTAdTagURI", required = false, data = true)
    var adTagUri: String? = null

    @get:ElementList(entry = "Impression", inline = true, required = false, data = true)
    @set:ElementList(entry = "Impression", inline = true, required = false, data = true)
    var impressions: List<String>? = null

    @get:ElementList(name = "Creatives", entry = "Creative", required = false)
    @set:ElementList(name = "Creatives", entry = "Creative", required = false)
    var creatives: List<Creative>? = null
}
