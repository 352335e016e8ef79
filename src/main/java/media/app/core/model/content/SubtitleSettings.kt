/*
 * Holds two caption colour strings as they were given; nothing here parses or checks them.
 */
package media.app.core.model.content

/**
 * Caption colours an item asks for, as colour strings ("#RRGGBB" or a colour name).
 */
class SubtitleSettings(private val foreground: String, private val background: String) {
    fun foreground(): String = foreground

    fun background(): String = background
}
