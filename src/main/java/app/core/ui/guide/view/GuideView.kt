/*
 * The calls a guide screen implements: menu labels, a guide or its absence, and the start index.
 */
package app.core.ui.guide.view

import app.content.model.Guide

/**
 * What the simple guide screen shows: the country options, a country's guide, or no guide.
 */
interface GuideView {

    fun showMenu(menuList: List<String>)

    fun showGuide(guide: Guide)

    fun showNoGuide()

    fun setStartIndex(index: Int)
}
