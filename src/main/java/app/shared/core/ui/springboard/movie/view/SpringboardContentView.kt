/*
 * The springboard's details area: the presenter field takes its button events, and the bind
 * methods fill text and statistics from one item.
 */
package app.shared.core.ui.springboard.movie.view

import app.content.model.MediaItem
import movie.springboard.morecontent.SpringboardButtonsView

/**
 * The details part of a springboard: binds an item and reports its buttons to the presenter.
 */
interface SpringboardContentView {
    var presenter: SpringboardButtonsView?

    fun disableDescriptionExpansion()

    fun applyChannelColor(data: Map<String, String>)

    fun bindContent(content: MediaItem)

    fun bindStatistics(content: MediaItem)
}
