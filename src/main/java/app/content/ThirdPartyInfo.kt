package app.content

/**
 * The outside provider an item comes from.
 */
class ThirdPartyInfo(
    var name: String = "",
    var id: String = ""
)
