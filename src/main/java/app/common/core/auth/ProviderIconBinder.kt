/*
 * Picks a logo URL for the provider and loads it into the given ImageView with Glide, tied to the
 * activity's lifecycle.
 */
package app.common.core.auth

import android.app.Activity
import android.view.View
import android.widget.ImageView
import app.content.model.BaseMediaItem
import com.bumptech.glide.Glide
import tv.floatleft.flicore.data.domain.ContentItem

/**
 * Shows the TV provider's logo: the screen entry with the provider's id gives the logo, else the
 * provider's own. Without a provider or a logo the icon is hidden.
 */
object ProviderIconBinder {
    fun bind(screens: List<BaseMediaItem>?, provider: ContentItem?, view: ImageView, activity: Activity) {
        // With no provider, nothing matches and the entry is null.
        val entry = screens?.firstOrNull { provider != null && it.id == provider.id }
        // The sources are tried in order: a ContentItem entry's logo, then the entry's cell
        // thumbnail, then the provider's logo. Only null falls through to the next source.
        val logo = (entry as? ContentItem)?.logo ?: entry?.cellThumbnail ?: provider?.logo
        if (logo.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        Glide.with(activity).load(logo).into(view)
    }
}
