/*
 * Maps a Tracking XML element to its event attribute and its CDATA text, which is kept as the
 * path.
 */
package tv.floatleft.flicore.data.domain

import androidx.annotation.Keep
import app.support.util.IdSanitizer
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "Tracking", strict = false)
@Keep
class Tracking {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var event: String? = null

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null

    /**
     * Gives the path passed through IdSanitizer, or null when the element had no text.
     */
    fun url() = path?.let { IdSanitizer.sanitize(it) }
}
