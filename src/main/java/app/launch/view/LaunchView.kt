package app.launch.view

import app.content.model.Category
import app.content.model.MediaItem

/**
 * Every method except setCategories has an empty default body, so an implementer overrides only
 * what it shows.
 */
interface LaunchView {

    fun refreshRows(index: Int) {
    }

    fun hideLogo() {
    }

    fun displayLogo(logoUrl: String) {
    }

    fun hideMenu() {
    }

    fun showVideo(series: MediaItem?) {
    }

    fun showSeriesAt(position: Int) {
    }

    fun showEmpty() {
    }

    fun setCategories(categories: List<Category>)

    fun showTitleAt(position: Int) {
    }
}
