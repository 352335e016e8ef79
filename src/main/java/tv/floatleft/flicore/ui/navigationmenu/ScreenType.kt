/*
 * Ordinals follow declaration order, from HomeScreen at 0 to MovieSpringboardScreen at 11, so
 * inserting or moving an entry changes every later ordinal.
 */
package tv.floatleft.flicore.ui.navigationmenu

/**
 * The screens a menu item can open. BaseActivity.createScreen maps them by ordinal, and each name
 * equals the simple class name of the screen it opens.
 */
enum class ScreenType {
    HomeScreen,
    ContentScreen,
    GridScreen,
    ChannelsScreen,
    UserMediaScreen,
    OptionsScreen,
    GuideScreen,
    SearchScreen,
    SecondGridScreen,
    SimpleGuideScreen,
    SecondHomeScreen,
    MovieSpringboardScreen
}
