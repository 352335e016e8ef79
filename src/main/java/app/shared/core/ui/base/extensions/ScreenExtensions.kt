package app.shared.core.ui.base.extensions

import app.core.App
import app.ui.base.BaseActivity
import f.m.a.p

fun p<*>.baseActivity(): BaseActivity? = activity as? BaseActivity

fun p<*>.appServices(): App? = activity?.application as? App

fun p<*>.appConfiguration() = appServices()?.getConfigModel()

fun p<*>.configLoader() = appServices()?.configLoader

fun p<*>.userSession() = appServices()?.userSession
