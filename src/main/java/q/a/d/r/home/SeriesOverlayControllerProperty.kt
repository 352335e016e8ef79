/*
 * Exposes HomeScreen's seriesOverlayController as a bound mutable property reference. The get and
 * set methods cast the receiver to HomeScreen, so any other receiver fails with
 * ClassCastException.
 */
package q.a.d.r.home

import kotlin.jvm.internal.MutablePropertyReference0Impl
import tv.floatleft.flicore.ui.springboard.series.overlay.SeriesOverlayController
import tv.floatleft.flicore.ui.home.HomeScreen

internal class SeriesOverlayControllerProperty(owner: HomeScreen) : MutablePropertyReference0Impl(owner, HomeScreen::class.java, "seriesOverlayController", "getSeriesOverlayController()Ltv/floatleft/flicore/ui/springboard/series/overlay/SeriesOverlayController;", 0) {


	override fun get(): Any? {

		return (receiver as HomeScreen).seriesOverlayController
	}

	public override fun set(value: Any?) {
		(receiver as HomeScreen).seriesOverlayController = value as SeriesOverlayController?

	}
}
