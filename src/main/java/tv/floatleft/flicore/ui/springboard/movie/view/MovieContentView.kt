/*
 * Builds and fills the movie detail panel of a springboard screen: it inflates movie_content_view,
 * then binds title, description, thumbnail, progress bar, lock, social counters and download
 * controls from a MediaItem. Taps are not handled here but forwarded to the nullable presenter,
 * which also sets the favorite, add/remove and download buttons by calling back with this view.
 * bindContent fills the item and bindStatistics refreshes its counters; both check
 * getConfigModel().isSocialEnabled(), so social and non-social setups show different widgets. The
 * description starts clipped to a configured line count and can be toggled up to a configured
 * maximum unless disableDescriptionExpansion removes that behaviour.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import tv.floatleft.flicore.R
import app.shared.core.config.getConfigModel
import app.shared.core.config.getDownloadConfig
import app.shared.core.config.getLayoutConfig
import app.core.preferences.DownloadButtonStyle as DownloadIndicator
import app.content.model.MediaItem
import app.support.DeviceTypeChecker
import app.support.util.IdSanitizer
import app.shared.core.support.media.isAudio
import app.shared.core.ui.actions.content.ContentActions
import app.shared.core.ui.common.util.DetailsFormatter
import app.shared.core.ui.common.util.ViewHelpers
import app.shared.core.ui.dialog.modal.view.ModalDialogView
import movie.springboard.morecontent.SpringboardButtonsView
import app.shared.core.ui.springboard.movie.view.SpringboardContentView
import f.h.b.s
import tv.floatleft.flicore.ui.movie.view.SocialMenu

/**
 * Besides showing content, it implements SpringboardContentView for the presenter and
 * ContentActions for the SocialMenu, which receives this view as its delegate in init.
 */
class MovieContentView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), SpringboardContentView, ContentActions {
    companion object {
        const val TAG = "MovieContentView"
    }

    /**
     * Every user action goes through this with a safe call, so while it is null, taps, flag
     * reports and download toggles are silently dropped. It is read at click time, so it may be
     * assigned after construction.
     */
    override var presenter: SpringboardButtonsView? = null

    /**
     * Read once when the view is constructed, so later config changes do not affect an existing
     * view.
     */
    val defaultLines = getLayoutConfig().descriptionLines().defaultLineCount()
    /**
     * A negative configured maximum means no limit: for example -1 becomes Int.MAX_VALUE, while 8
     * stays 8.
     */
    val maxLines = if (getLayoutConfig().descriptionLines().maxLineCount() >= 0) getLayoutConfig().descriptionLines().maxLineCount() else Int.MAX_VALUE

    /**
     * Holds the last item passed to bindContent and stays null until then.
     */
    var selectedContent: MediaItem? = null

    override fun reportContent(reason: String) {
        presenter?.showMessage(reason)
    }

    /**
     * Only a signed-in user gets the report dialog, which is added as a child that covers this
     * view.
     */
    override fun flagContent() {
        if (presenter?.isAuthenticated() == true) {
            val flagContentDialog = ModalDialogView(context)
            flagContentDialog.title(context.resources.getString(R.string.flag_content))
                    .message(context.resources.getString(R.string.flag_content_msg))
                    .confirmText(context.resources.getString(R.string.confirm))
                    .cancelText(context.resources.getString(R.string.cancel))
                    .onConfirm {
                        // Blank or whitespace-only input does nothing, so the dialog stays open
                        // until the user types something or cancels.
                        if (!flagContentDialog.findViewById<EditText>(R.id.inputField).text.isBlank()) {
                            // The keyboard is hidden before the dialog is removed, because the
                            // window token comes from the dialog's own input field.
                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(flagContentDialog.findViewById<EditText>(R.id.inputField).windowToken, 0)
                            removeView(flagContentDialog)
                            // Reading the text after removeView still works because
                            // flagContentDialog keeps its reference to the detached field.
                            reportContent(flagContentDialog.findViewById<EditText>(R.id.inputField).text.toString())
                        }
                    }
                    .onCancel {
                        removeView(flagContentDialog)
                    }
            // MATCH_PARENT in this RelativeLayout makes the dialog overlay the whole panel rather
            // than wrap its content.
            flagContentDialog.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(flagContentDialog)
        } else {
            // Without authentication no dialog is shown and the presenter handles it through
            // onSignInRequired.
            presenter?.onSignInRequired()
        }
    }

    private fun onLikeClicked() {
        presenter?.onLikeClicked()
    }

    private fun onDislikeClicked() {
        presenter?.onDislikeClicked()
    }

    override fun onFavoriteButtonClicked() {
        presenter?.onFavoriteClicked()
    }

    private fun toggleSocialMenu() {
        findViewById<SocialMenu>(R.id.menu).toggle()
    }

    /**
     * Setting a drawable replaces all four compound slots; the like icon sits in the right slot
     * and the dislike icon, below, in the left slot.
     */
    private fun setLikeIconSelected() {
        findViewById<TextView>(R.id.likeCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumbed_up, 0)
    }

    private fun setLikeIconUnselected() {
        findViewById<TextView>(R.id.likeCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_thumb_up, 0)
    }

    private fun setDislikeIconSelected() {
        findViewById<TextView>(R.id.dislikeCount).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumbed_down, 0, 0, 0)
    }

    private fun setDislikeIconUnselected() {
        findViewById<TextView>(R.id.dislikeCount).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_thumb_down, 0, 0, 0)
    }

    private fun bindLikeCount(item: MediaItem) {
        // When advisory or its likes value is missing, a dash is shown; otherwise the count is
        // shown as text, so 42 becomes "42".
        findViewById<TextView>(R.id.likeCount).text = (item.advisory?.likes ?: "-").toString()
    }

    private fun bindDislikeCount(item: MediaItem) {
        findViewById<TextView>(R.id.dislikeCount).text = (item.advisory?.dislikes ?: "-").toString()
    }

    /**
     * Called when the description goes back to defaultLines, so the button offers more text again.
     */
    private fun setDescriptionExpanded() {
        findViewById<ImageView>(R.id.expand_btn).setImageResource(R.drawable.more_caret)
        findViewById<ImageView>(R.id.expand_btn).contentDescription = resources.getString(R.string.maximize)
    }

    /**
     * Called after the description grows to maxLines, so the button shows the less icon and the
     * minimize description.
     */
    private fun setDescriptionCollapsed() {
        findViewById<ImageView>(R.id.expand_btn).setImageResource(R.drawable.less)
        findViewById<ImageView>(R.id.expand_btn).contentDescription = resources.getString(R.string.minimize)
    }

    /**
     * Color.parseColor throws on text it cannot read, such as "blue-ish"; that case returns null
     * so the caller keeps the current color.
     */
    private fun parseColorSafely(s: String): Int? {
        try {
            return Color.parseColor(s)
        } catch (e: Exception) {
            return null
        }
    }

    init {
        // Inflation must come first, because every findViewById below and in the other methods
        // depends on these children existing.
        View.inflate(getContext(), R.layout.movie_content_view, this)

        findViewById<RelativeLayout>(R.id.play_button).setOnClickListener {
            presenter?.onPlayClicked()
        }

        findViewById<RelativeLayout>(R.id.trailer_button).setOnClickListener {
            presenter?.onTrailerClicked()
        }

        val model = getConfigModel()
        // Social widgets stay in the layout's default state unless the config enables them here,
        // and bindContent and bindStatistics repeat the same check before touching them.
        if (model.isSocialEnabled()) {
            findViewById<RelativeLayout>(R.id.socialLayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.favorite_state).visibility = View.VISIBLE
            findViewById<TextView>(R.id.social_details_txt).visibility = View.VISIBLE
            findViewById<SocialMenu>(R.id.menu).setDelegate(this)
            findViewById<ImageView>(R.id.favorite_state).setOnClickListener {
                onFavoriteButtonClicked()
            }
            // SRC_IN draws each existing compound drawable in the TextView's text color and keeps
            // its shape from the drawable's alpha. Null slots are skipped.
            findViewById<TextView>(R.id.likeCount).compoundDrawables.forEach {
                it?.setColorFilter(findViewById<TextView>(R.id.likeCount).currentTextColor, PorterDuff.Mode.SRC_IN)
            }
            findViewById<TextView>(R.id.dislikeCount).compoundDrawables.forEach {
                it?.setColorFilter(findViewById<TextView>(R.id.dislikeCount).currentTextColor, PorterDuff.Mode.SRC_IN)
            }
        }

        // The thumbnail height is only overridden when the plain cell height is positive, and the
        // height applied is a second calculation that uses the springboard_cell_ratio dimension.
        val cellHeight = IdSanitizer.calculateCellHeight(context)
        if (cellHeight > 0) {
            findViewById<ImageView>(R.id.thumbnail_img).layoutParams.height =
                    IdSanitizer.calculateCellHeight(context, ratioRes = R.dimen.springboard_cell_ratio)
        }

        findViewById<TextView>(R.id.description_txt).maxLines = defaultLines
        // Posting waits until the TextView has been laid out, because lineCount and layout are not
        // available before that.
        findViewById<TextView>(R.id.description_txt).post {
            // The expand button is shown only when the text fills exactly defaultLines and the
            // last visible line was cut off; for example, with defaultLines 3, a text shown as 3
            // lines with ellipsis on line index 2 qualifies, while 2 full lines does not.
            if (findViewById<TextView>(R.id.description_txt).lineCount == defaultLines
                    && findViewById<TextView>(R.id.description_txt).layout.getEllipsisCount(defaultLines - 1) > 0) {
                findViewById<ImageView>(R.id.expand_btn).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.descriptionContainer).setOnClickListener {
                    // The current maxLines value is the toggle state: at defaultLines it grows to
                    // maxLines, and any other value shrinks it back.
                    if (findViewById<TextView>(R.id.description_txt).maxLines == defaultLines) {
                        findViewById<TextView>(R.id.description_txt).maxLines = maxLines
                        setDescriptionCollapsed()
                    } else {
                        findViewById<TextView>(R.id.description_txt).maxLines = defaultLines
                        setDescriptionExpanded()
                    }
                }
            } else {
                findViewById<ImageView>(R.id.expand_btn).visibility = View.GONE
            }
        }
    }

    /**
     * After this call the full description is always shown without ellipsis, and the container no
     * longer reacts to clicks, focus or the expand button.
     */
    override fun disableDescriptionExpansion() {
        findViewById<ImageView>(R.id.expand_btn).visibility = View.GONE
        findViewById<TextView>(R.id.description_txt).maxLines = Int.MAX_VALUE
        findViewById<TextView>(R.id.description_txt).ellipsize = null
        findViewById<RelativeLayout>(R.id.descriptionContainer).setOnClickListener(null)
        findViewById<RelativeLayout>(R.id.descriptionContainer).isClickable = false
        findViewById<RelativeLayout>(R.id.descriptionContainer).isFocusable = false
        findViewById<RelativeLayout>(R.id.descriptionContainer).isEnabled = false
    }

    override fun applyChannelColor(data: Map<String, String>) {
        // The map must contain a channelColor key, because getValue throws on a missing key. An
        // unreadable color only leaves the title color unchanged.
        parseColorSafely(data.getValue("channelColor"))?.let {
            findViewById<TextView>(R.id.title_txt).setTextColor(it)
        }
    }

    /**
     * Sets text and images first, then visibility and social or download state, and finally asks
     * the presenter to refresh the favorite and add/remove buttons.
     */
    override fun bindContent(content: MediaItem) {
        selectedContent = content
        findViewById<TextView>(R.id.title_txt).text = content.title
        findViewById<TextView>(R.id.description_txt).text = content.description

        if (content.videoInfo.url.isAudio()) {
            findViewById<TextView>(R.id.button_play_text).text = context.resources.getString(R.string.play_audio)
            findViewById<ImageView>(R.id.button_play_icon).setImageResource(R.drawable.icon_audio)
        }
        // The literal default_image is matched against a drawable of the same name in the app
        // package. getIdentifier returns 0 when no such drawable exists.
        if (content.cellThumbnail == "default_image") {
            val resources = getContext().getResources()
            val resourceId = resources.getIdentifier("default_image", "drawable",
                    getContext().getPackageName())

            s.H(findViewById<ImageView>(R.id.thumbnail_img))
                    .h(resourceId)
                    .w(true)
                    .n(resourceId)
                    .c("")
        } else {
            s.H(findViewById<ImageView>(R.id.thumbnail_img))
                    .c(content.cellThumbnail)
        }

        // Linkify turns web URLs into links in the text that is already set, so it has to run
        // after the description is assigned above.
        Linkify.addLinks(findViewById<TextView>(R.id.description_txt), Linkify.WEB_URLS)

        // The trailer button is only made visible for items with a parent; bindContent never hides
        // it again.
        if (content.parentItem != null) {
            findViewById<RelativeLayout>(R.id.trailer_button).visibility = View.VISIBLE
        }

        if (content.isUpcoming) {
            findViewById<RelativeLayout>(R.id.play_button).visibility = View.GONE
        }

        // The progress bar width is taken from the container and the item, so its width reflects
        // how much of the item was watched.
        val lp = findViewById<View>(R.id.progressBar).getLayoutParams()
        lp.width = ViewHelpers.calculateProgressWidth(findViewById<FrameLayout>(R.id.progressBarContainer), content)

        if (getConfigModel().isSocialEnabled()) {
            findViewById<TextView>(R.id.likeCount).setOnClickListener { onLikeClicked() }
            findViewById<TextView>(R.id.dislikeCount).setOnClickListener { onDislikeClicked() }
            findViewById<ImageView>(R.id.socialMenuToggle).setOnClickListener { toggleSocialMenu() }
        } else {
            findViewById<TextView>(R.id.details_txt).text = DetailsFormatter.formatDetails(content)
            // The integer resource must hold a View visibility value (VISIBLE, INVISIBLE or GONE),
            // because it is assigned directly.
            findViewById<TextView>(R.id.category).visibility = resources.getInteger(R.integer.springboard_movie_category_title_visibility)
            findViewById<TextView>(R.id.category).text = content.category.title
        }

        if (content.isLocked) {
            findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the lock's space, so the surrounding layout does
            // not shift between locked and unlocked items.
            findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
        }

        // The download button only appears when offline downloads are configured and the item has
        // a non-empty captionsUrl.
        if (getDownloadConfig().hasOffline() && !content.videoInfo.captionsUrl.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.download_media_button).visibility = View.VISIBLE
            //check if we are in download database already
            val download = content.loadFromDatabase(context)
            // No database row means the item was never downloaded, so the presenter is told to
            // show the download action (true).
            if (download == null) {
                presenter?.toggleMediaDownloadButton(content, this, true)
            } else {
                // A stored progress value decides the state: 100 or more counts as downloaded and
                // offers delete, while 57, for example, is treated as still downloading.
                if (download.progress >= 100) {
                    //identify downloaded by checking progress>=100
                    presenter?.toggleMediaDownloadButton(content, this, false)
                    findViewById<TextView>(R.id.download_media_button_text).text = resources?.getString(R.string.download_media_button_delete)
                } else {
                    //downloading by checking progress<100
                    if (getDownloadConfig().hasIndication()) {
                        findViewById<Switch>(R.id.download_media_button_switch).visibility = View.GONE
                        findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.unexpected_time_download).visibility = View.VISIBLE
                    } else {
                        if (getDownloadConfig().indicateDownloadBy() == DownloadIndicator.ICON) {
                            findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.download_media_button_icon).setImageResource(R.drawable.unexpected_time_icon)
                            findViewById<Switch>(R.id.download_media_button_switch).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.GONE
                            findViewById<Switch>(R.id.download_media_button_switch).visibility = View.VISIBLE
                            findViewById<Switch>(R.id.download_media_button_switch).isChecked = true
                        }
                        findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.GONE
                        findViewById<ImageView>(R.id.unexpected_time_download).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.download_media_button_text).text = resources?.getString(R.string.download_media_button_downloading)
                    // While a download runs, tapping the button cancels it instead of starting
                    // one, and listenDownloadMedia lets the presenter follow its progress.
                    findViewById<RelativeLayout>(R.id.download_media_button).setOnClickListener {
                        presenter?.cancelDownload(content, this)
                    }
                    presenter?.listenDownloadMedia(content, this)
                }
            }
        }

        presenter?.toggleFavoriteButton(content, this)
        presenter?.toggleActionAddRemoveButton(content, this)
    }

    /**
     * Refreshes only the counters and social state, so it can run again without rebinding title,
     * image or download controls.
     */
    override fun bindStatistics(content: MediaItem) {
        val lp = findViewById<View>(R.id.progressBar).getLayoutParams()
        lp.width = ViewHelpers.calculateProgressWidth(findViewById<FrameLayout>(R.id.progressBarContainer), content)

        if (getConfigModel().isSocialEnabled()) {
            // With a third-party name N the text stays "N |details", because trimMargin only
            // strips lines whose first non-blank character is the pipe.
            val socialDetails = "${content.advisory?.thirdParty?.name ?: ""} |${DetailsFormatter.formatDetails(content)}"
            // trimMargin drops the leading " |" when there is no name in front of it
            findViewById<TextView>(R.id.social_details_txt).text = socialDetails.trimMargin()
            // A missing view count shows as "- Views".
            findViewById<TextView>(R.id.viewCount).text = "${content.advisory?.views ?: "-"} Views"
            bindLikeCount(content)
            bindDislikeCount(content)
            presenter?.toggleFavoriteButton(content, this)
            presenter?.toggleActionAddRemoveButton(content, this)
            content.advisory?.let {
                findViewById<SocialMenu>(R.id.menu).bind(it)
                // The like icon follows isFavorite and the dislike icon follows isDisliked; both
                // icons are set whenever advisory is present, and neither changes when it is null.
                if (it.isFavorite) {
                    setLikeIconSelected()
                } else {
                    setLikeIconUnselected()
                }

                if (it.isDisliked) {
                    setDislikeIconSelected()
                } else {
                    setDislikeIconUnselected()
                }
            }
        }
    }

    override fun onMoreInfoClicked() {
        presenter?.onMoreInfoClicked()
    }

    /**
     * On phones, a configuration change resets the thumbnail to MATCH_PARENT height, replacing the
     * cell height that init applied; tablets keep it.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (!DeviceTypeChecker.isTablet(context)) {
            findViewById<ImageView>(R.id.thumbnail_img).layoutParams.height = LayoutParams.MATCH_PARENT
        }
    }
}
