/*
 * The callbacks a social menu invokes; reportContent carries the reason with the report.
 */
package app.shared.core.ui.actions.content

/**
 * What a viewer can do to an item from its springboard's social menu.
 */
interface ContentActions {
    fun reportContent(reason: String)

    fun flagContent()

    fun onFavoriteButtonClicked()

    fun onMoreInfoClicked()
}
