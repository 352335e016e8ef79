/*
 * Maps a VAST InLine ad with Simple XML, ignoring elements it doesn't name. Impression elements
 * sit directly under InLine, hence inline = true, and each is read as its text. Creatives come
 * from the Creatives wrapper element, and absent parts stay null.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "InLine", strict = false)
@Keep
class Inline {
    @get:Element(name = "AdSystem", required = false)
    @set:Element(name = "AdSystem", required = false)
    var adSystem: String? = null

    @get:Element(name = "AdTitle", required = false)
    @set:Element(name = "AdTitle", required = false)
    var adTitle: String? = null

    @get:ElementList(entry = "Impression", inline = true, required = false, data = true)
    @set:ElementList(entry = "Impression", inline = true, required = false, data = true)
    var impressions: List<String>? = null

    @get:ElementList(name = "Creatives", entry = "Creative", required = false)
    @set:ElementList(name = "Creatives", entry = "Creative", required = false)
    var creatives: List<Creative>? = null
}
