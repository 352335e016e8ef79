/*
 * Ad entry read from XML by Simple XML in non-strict mode, so unknown children are ignored; it has
 * an optional id and optional InLine or Wrapper elements.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import app.support.MediaType
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Ad", strict = false)
@Keep
class Ad {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var id: String? = null

    /**
     * Not bound to XML, so it must be assigned in code before any read, or access throws.
     */
    lateinit var streamFormat: MediaType

    @get:Element(name = "InLine", required = false)
    @set:Element(name = "InLine", required = false)
    var inLine: Inline? = null

    @get:Element(name = "Wrapper", required = false)
    @set:Element(name = "Wrapper", required = false)
    var wrapper: Wrapper? = null
}
