package app.content.model

/**
 * The last cell of a row, opening the whole category.
 */
class ViewAllItem(var category: Category = Category()) : BaseMediaItem(title = category.title)
