package app.content.model

/**
 * The screen the app shows, as published to visibility listeners.
 */
class Screen(var name: String = "")
