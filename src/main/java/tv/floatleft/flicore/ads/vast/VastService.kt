/*
 * Fetches VAST ad XML and fires ad tracking pings through a Retrofit client that ApiClient
 * configures for XML responses. loadVast is the entry point. When tracking is enabled in config,
 * it first fills the advertising-id macros from the device's secure settings and then calls
 * requestVast. Before each request, the client's base URL is reset to the scheme and host of the
 * target URL. Tracking events are sent without waiting for a result.
 */
package tv.floatleft.flicore.ads.vast

import android.net.Uri
import android.provider.Settings
import android.webkit.URLUtil
import app.core.ApiClient
import app.core.App
import app.platform.core.config.ConfigProvider
import app.platform.core.content.model.AdvertisingIdInfo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import rx.Observable
import tv.floatleft.flicore.data.domain.Vast
import java.net.URI

open class VastService : ApiClient {
  private val app: App
  /**
   * Shared across calls. If reading the settings throws, the id and limit flag from an earlier
   * call are kept.
   */
  private val advertisingIdInfo = AdvertisingIdInfo()

  constructor(app: App) : super(app, null, ApiClient.ResponseFormat.XML) {
    this.app = app
  }

  /**
   * An invalid URL yields Observable.empty(). A valid one gets the tracking path first when
   * enabled, and falls back to a plain request only if that path returns null. The final elvis
   * operator means the result is never actually null.
   */
  fun loadVast(vastUrl: String): Observable<Vast>? {
    val isValidVastUrl = URLUtil.isValidUrl(vastUrl)
    val trackingEnabled = ConfigProvider.trackingSection().enabled
    var vastObservable: Observable<Vast>? = null

    if (trackingEnabled && isValidVastUrl) {
      vastObservable = loadVastWithTracking(vastUrl)
    }

    if (vastObservable == null) {
      if (isValidVastUrl) {
        vastObservable = requestVast(vastUrl)
      }
    }
    return vastObservable ?: Observable.empty()
  }

  open fun requestVast(vastUrl: String): Observable<Vast>? {
    val uri = URI.create(buildVastUrl(vastUrl))
    // The base URL is taken from buildVastUrl's result, but the request itself uses the absolute
    // vastUrl through @Url.
    updateBaseUrl(uri.scheme + "://" + uri.host)
    retrofit?.let { retrofit ->
      val vastService = retrofit.create(VastServiceInterface::class.java)
      vastService?.let {
        return it.requestVastXml(vastUrl)
      }
    }
    return null
  }

  /**
   * Open hook for subclasses. By default the URL is returned unchanged.
   */
  open fun buildVastUrl(vastUrl: String): String {
    return vastUrl
  }

  private fun loadVastWithTracking(vastUrl: String): Observable<Vast>? {
    try {
      // getInt without a default throws if the setting is absent. That lands in the catch block,
      // and the macros are then filled from whatever advertisingIdInfo already holds.
      advertisingIdInfo.limitAdTracking = Settings.Secure.getInt(app.contentResolver, LIMIT_AD_TRACKING_KEY) == 1
      if (advertisingIdInfo.limitAdTracking == false)
      {
        advertisingIdInfo.advertisingId = Settings.Secure.getString(app.contentResolver, ADVERTISING_ID_KEY)
      }
      else
      {
        advertisingIdInfo.advertisingId = null
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // The ad tag's VAST macros for the advertising id and the limit flag carry them.
    return requestVast(vastUrl.replace("[IFA]", Uri.encode(advertisingIdInfo.advertisingId.orEmpty()))
        .replace("[LIMITADTRACKING]", if (advertisingIdInfo.limitAdTracking == true) "1" else "0"))
  }

  /**
   * Fire-and-forget: invalid URLs are silently skipped, and the callback discards both responses
   * and failures.
   */
  fun fireTrackingEvent(trackingEventURL: String) {
    if (URLUtil.isValidUrl(trackingEventURL)) {
      val uri = Uri.parse(trackingEventURL)
      updateBaseUrl(uri.scheme + "://" + uri.host)
      retrofit?.create(VastServiceInterface::class.java)?.fireEvent(trackingEventURL)
          ?.enqueue(TrackingEventCallback(trackingEventURL))
    }
  }

  /**
   * Both callbacks are empty, so a tracking ping's outcome is never reported.
   */
  private class TrackingEventCallback(internal val trackingEventUrl: String) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }
  }

  interface VastServiceInterface {
    @GET
    fun fireEvent(@Url url: String): Call<ResponseBody>

    @GET
    fun requestVastXml(@Url url: String): Observable<Vast>
  }

  companion object {

    @JvmField
    val TAG = "VastService"

    // Tracking Keys
    const val LIMIT_AD_TRACKING_KEY = "limit_ad_tracking"
    /**
     * Settings.Secure key names read in loadVastWithTracking.
     */
    const val ADVERTISING_ID_KEY = "advertising_id"
  }
}
