package app.debug.log

/** Where a debug border's label sits across the view. */
enum class HAlign { Left, Right, Center }

/** Where a debug border's label sits down the view. */
enum class VAlign { Top, Bottom, Center }
