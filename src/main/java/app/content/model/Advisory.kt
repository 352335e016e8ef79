package app.content.model

import app.content.ThirdPartyInfo

/**
 * Viewer counts shown on the springboard, and who provides the item.
 */
class Advisory(
    var likes: Int? = null,
    var dislikes: Int? = null,
    var views: Int? = null,
    var thirdParty: ThirdPartyInfo? = null,
    var isFavorite: Boolean = false,
    var isDisliked: Boolean = false
)
