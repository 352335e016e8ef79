/*
 * Maps the VAST root with Simple XML: the version attribute, and the Ad elements directly under
 * the root, hence inline = true. Both stay null when absent, and unknown elements are ignored.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A VAST response: its ads, each an InLine ad or a Wrapper pointing at another VAST.
 */
@Root(name = "VAST", strict = false)
@Keep
class Vast {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var version: String? = null

    @get:ElementList(entry = "Ad", inline = true, required = false)
    @set:ElementList(entry = "Ad", inline = true, required = false)
    var ads: List<Ad>? = null
}
