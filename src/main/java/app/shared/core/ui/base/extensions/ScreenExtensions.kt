package app.shared.core.ui.base.extensions

import app.core.App
import f.m.a.p
import lib.core.main.ui.base.screen.app

fun p<*>.appServices(): App? = app

fun p<*>.appConfiguration() = app?.getConfigModel()

fun p<*>.configLoader() = app?.configLoader

fun p<*>.userSession() = app?.userSession
