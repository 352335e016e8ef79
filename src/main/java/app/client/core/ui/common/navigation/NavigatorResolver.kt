package app.client.core.ui.common.navigation

import f.m.a.Navigator
import f.m.a.m_2

/** The navigator behind a router, when it is the app's own. */
fun m_2.resolveNavigator(): Navigator? = this as? Navigator
