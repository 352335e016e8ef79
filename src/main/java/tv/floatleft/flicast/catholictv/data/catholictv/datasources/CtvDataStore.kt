/*
 * Builds the catalogue's network requests from named Retrofit instances and endpoint settings held
 * in the app config. Each public method looks up a Retrofit under a key such as "featuredCategory"
 * or "signIn", then the endpoint config under the same key, and calls the matching CtvSource
 * method. If either lookup is missing, it returns an Observable that completes without items.
 * Query parameters are written into the endpoint's own params or headers map before the call. The
 * token field is added to media requests by getSeriesContent and requestFeaturedMedia.
 */
package tv.floatleft.flicast.catholictv.data.catholictv.datasources

import app.catalog.mapping.CatalogMapper
import app.model.feed.Feed
import app.model.feed.Section
import app.model.feed.SignInPayload
import app.content.source.ContentDataStore
import app.core.App
import app.platform.core.config.ConfigProvider
import app.platform.core.content.BaseDataStore
import app.content.model.Episode
import app.content.model.MediaItem
import app.content.model.Season
import app.content.model.Series
import app.support.CredentialDecoder
import okhttp3.Credentials
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.QueryMap
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel.ApiConfig
import tv.floatleft.flicore.config.FLIConfigModel.EndpointConfig

class CtvDataStore(app: App, api: ApiConfig) : BaseDataStore(app, api), ContentDataStore {
  /**
   * Public and mutable so it can be set from outside, for example from a sign-in result. It is
   * read at call time, so set it before getSeriesContent or requestFeaturedMedia builds its
   * request.
   */
  var token = ""

  /**
   * Observable.concat subscribes to the series request only after the featured one completes, so
   * every featured Section is emitted before any series category. If one source is not configured
   * it adds nothing, and the other still emits.
   */
  override val mainCategories: Observable<Section>
    get() {
      var featuredCategoryRequest: Observable<Section> = Observable.empty()
      val featuredCategoryRetrofit = retrofits["featuredCategory"]
      if (featuredCategoryRetrofit != null) {
        val endpoint = ConfigProvider.apiSection().endpoints["featuredCategory"]
        if (endpoint != null) {
          featuredCategoryRequest = featuredCategoryRetrofit.create(CtvSource::class.java)
              .requestFeaturedCategory(endpoint.basePath, endpoint.categoryPath, endpoint.params)
        }
      }

      var seriesCategoriesRequest: Observable<Section> = Observable.empty()
      val seriesCategoriesRetrofit = retrofits["seriesCategories"]
      if (seriesCategoriesRetrofit != null) {
        val endpoint = ConfigProvider.apiSection().endpoints["seriesCategories"]
        if (endpoint != null) {
          seriesCategoriesRequest = seriesCategoriesRetrofit.create(CtvSource::class.java)
              .requestSeriesCategories(endpoint.basePath, endpoint.categoryPath, endpoint.params)
        }
      }

      // combine Featured section and series categories
      return Observable.concat(featuredCategoryRequest, seriesCategoriesRequest)
    }

  override fun getSeriesContent(series: Series): Observable<Feed> {
    var seriesObservable: Observable<Feed> = Observable.empty()

    val seriesMediaRetrofit = retrofits["seriesMedia"]
    if (seriesMediaRetrofit != null) {
      val endpoint = ConfigProvider.apiSection().endpoints["seriesMedia"]
      if (endpoint != null) {
        // Selects the series by a custom field, e.g. series.id "42" gives "{$showSeries}{42}". The
        // dollar sign is escaped so Kotlin does not read it as a template.
        endpoint.params["byCustomValue"] = "{" + "\$" + "showSeries" + "}{" + series.id + "}"
        endpoint.params["token"] = token
        // requestMedia's QueryMap is not marked encoded, so Retrofit percent-encodes the braces
        // and dollar sign in these values.
        seriesObservable = seriesMediaRetrofit.create(CtvSource::class.java).requestMedia(endpoint.basePath, endpoint.params)
      }
    }

    return seriesObservable
  }

  override fun getSeasons(series: Series): Observable<Map<Int, Season>> {
    return Observable.empty()
  }

  override fun getSeasonEpisodes(seasonId: String): Observable<List<Episode>> {
    return Observable.empty()
  }

  fun requestFeaturedMedia(item: MediaItem): Observable<Feed> {
    var mediaObservable: Observable<Feed> = Observable.empty()

    val mediaContentRetrofit = retrofits["featuredMedia"]
    if (mediaContentRetrofit != null) {
      val endpoint = ConfigProvider.apiSection().endpoints["featuredMedia"]
      if (endpoint != null) {
        // The item id is sent as the "q" search parameter, together with the current token.
        endpoint.params["q"] = item.id
        endpoint.params["token"] = token
        mediaObservable = mediaContentRetrofit.create(CtvSource::class.java).requestMedia(endpoint.basePath, endpoint.params)
      }
    }

    return mediaObservable
  }

  override fun getAuthentication(): Observable<SignInPayload> {
    var signInObservable: Observable<SignInPayload> = Observable.empty()

    // Username and password come from CredentialDecoder and are combined into an HTTP Basic header
    // below.
    val username = CredentialDecoder.decode(
        IntArray(32),
        IntArray(32))

    val password = CredentialDecoder.decode(
        IntArray(8),
        IntArray(8))

    val signInRetrofit = retrofits["signIn"]
    if (signInRetrofit != null) {
      val endpoint = ConfigProvider.apiSection().endpoints["signIn"]
      if (endpoint != null) {
        // Uses put, so a second sign-in replaces the previous Authorization header rather than
        // adding another.
        endpoint.headers.put("Authorization", Credentials.basic(username, password))
        signInObservable = signInRetrofit.create(CtvSource::class.java).requestSignIn(endpoint.basePath, endpoint.params, endpoint.headers)
      }
    }

    return signInObservable
  }

  override fun getCategoryContent(guid: String): Observable<Feed> {
    val categoryRetrofit: Retrofit?
    val endpoint: EndpointConfig?
    val catalogMapper = CatalogMapper()
    // check for Featured
    var categoryContentObservable: Observable<Feed> = Observable.empty()
    // Both sides pass through the same formatTitle, so the guid matches whenever it normalises to
    // the same text as "Featured". Any other guid is treated as a series category.
    if (catalogMapper.formatTitle(guid) == catalogMapper.formatTitle("Featured")) {
      categoryRetrofit = retrofits["featuredCategory"]
      if (categoryRetrofit != null) {
        endpoint = ConfigProvider.apiSection().endpoints["featuredCategory"]
        if (endpoint != null) {
          categoryContentObservable = categoryRetrofit.create(CtvSource::class.java).requestFeaturedCategoryContent(endpoint.basePath, endpoint.categoryPath, endpoint.params)
        }
      }
    } else {
      categoryRetrofit = retrofits["seriesCategories"]
      if (categoryRetrofit != null) {
        endpoint = ConfigProvider.apiSection().endpoints["seriesCategories"]
        if (endpoint != null) {
          categoryContentObservable = categoryRetrofit.create(CtvSource::class.java).requestSeriesCategoryContent(endpoint.basePath, endpoint.categoryPath, endpoint.params)
        }
      }
    }

    return categoryContentObservable
  }

  /**
   * Retrofit contract. Every path piece is marked encoded, so slashes in basePath and the category
   * paths are placed into the URL as given, not escaped.
   */
  interface CtvSource {
    @GET("{basePath}{featuredCategory}")
    fun requestFeaturedCategory(@Path(value="basePath", encoded=true) basePath: String,
                                @Path(value="featuredCategory", encoded=true) featuredCategory: String,
                                @QueryMap(encoded=true) params: Map<String, String>): Observable<Section>

    @GET("{basePath}{featuredCategoryContent}")
    fun requestFeaturedCategoryContent(@Path(value="basePath", encoded=true) basePath: String,
                                       @Path(value="featuredCategoryContent", encoded=true) featuredCategoryContent: String,
                                       @QueryMap(encoded=true) params: Map<String, String>): Observable<Feed>

    @GET("{basePath}{seriesCategory}")
    fun requestSeriesCategories(@Path(value="basePath", encoded=true) basePath: String,
                                @Path(value="seriesCategory", encoded=true) seriesCategory: String,
                                @QueryMap(encoded=true) params: Map<String, String>): Observable<Section>

    @GET("{basePath}{seriesCategoryContent}")
    fun requestSeriesCategoryContent(@Path(value="basePath", encoded=true) basePath: String,
                                     @Path(value="seriesCategoryContent", encoded=true) seriesCategoryContent: String,
                                     @QueryMap(encoded=true) params: Map<String, String>): Observable<Feed>

    /**
     * One path piece only: the selection is carried entirely by the query map.
     */
    @GET("{basePath}")
    fun requestMedia(@Path(value="basePath", encoded=true) basePath: String,
                     @QueryMap params: Map<String, String>): Observable<Feed>

    /**
     * Headers are passed per call, so the Basic Authorization added in getAuthentication travels
     * only on the sign-in request.
     */
    @GET("{basePath}")
    fun requestSignIn(@Path(value="basePath", encoded=true) basePath: String,
                      @QueryMap(encoded=true) params: Map<String, String>, @HeaderMap headers: Map<String, String>): Observable<SignInPayload>
  }
}
