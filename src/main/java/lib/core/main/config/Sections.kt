/*
 * Reads the global config on every access, because each getter builds a new section from the
 * current node, so a config change shows on the next read; flags returns the Layout itself.
 */
package lib.core.main.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

/** Layout refresh flags (theme.refresh) and the TV-provider sign-in switch (auth.tve). */
object Sections {
    val layout get() = Layout(Globals.globalConfig.node("theme.refresh"))
    val tve get() = Tv(Globals.globalConfig.node("auth"))

    class Layout(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        val flags get() = this
        val isGridEnabled get() = bool("grid")
        val isRowEnabled get() = bool("home")
    }

    class Tv(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        val isEnabled get() = bool("tve")
    }
}
