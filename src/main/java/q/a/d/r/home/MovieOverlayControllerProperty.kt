/*
 * Exposes HomeScreen's movieOverlayController as a bound mutable property reference. The get and
 * set methods cast the receiver to HomeScreen, so a different receiver fails with
 * ClassCastException.
 */
package q.a.d.r.home

import kotlin.jvm.internal.MutablePropertyReference0Impl
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieOverlayController
import tv.floatleft.flicore.ui.home.HomeScreen

internal class MovieOverlayControllerProperty(owner: HomeScreen) : MutablePropertyReference0Impl(owner, HomeScreen::class.java, "movieOverlayController", "getMovieOverlayController()Ltv/floatleft/flicore/ui/springboard/movie/overlay/MovieOverlayController;", 0) {


	override fun get(): Any? {
		return (receiver as HomeScreen).movieOverlayController
	}

	public override fun set(value: Any?) {
		(receiver as HomeScreen).movieOverlayController = value as MovieOverlayController?
	}
}
