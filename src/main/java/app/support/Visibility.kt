package app.support

/** Whether the app has an activity on screen. */
enum class Visibility { FOREGROUND, BACKGROUND }
