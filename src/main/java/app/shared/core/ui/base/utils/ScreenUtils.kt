package app.shared.core.ui.base.utils

import app.ui.base.BaseActivity
import f.m.a.p

val p<*>.baseActivity: BaseActivity? get() = activity as? BaseActivity
