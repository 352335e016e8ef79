/*
 * Shortcuts from a screen to app-wide services; each is null while the screen has no app.
 */
package app.shared.core.ui.base.extensions

import app.core.App
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.app

fun Screen<*>.appServices(): App? = app

fun Screen<*>.appConfiguration() = app?.getConfigModel()

fun Screen<*>.configLoader() = app?.configLoader

fun Screen<*>.userSession() = app?.userSession
