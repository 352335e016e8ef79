package app.shared.core.ui.guide.interactor

import app.content.model.Guide

/**
 * Loads the simple guide's data; each callback gets either an error or the result.
 */
interface GuideInteractor {

    /** The countries the guide can be shown for. */
    fun loadMenuOptions(callback: (Throwable?, List<String>?) -> Unit)

    /** Other guide settings, such as the "channelCode" of the brand. */
    fun loadOtherDetails(callback: (Throwable?, Map<String, String>?) -> Unit)

    /** The guide for [selection] (a country), filled into [guide]. */
    fun loadGuide(guide: Guide, selection: String, callback: (Throwable?, Guide?) -> Unit)
}
