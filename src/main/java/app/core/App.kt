/*
 * Sets up the application process. onCreate brings up the configuration holder, the analytics
 * session manager, a download-driven config loader, authentication, the content repository, the
 * session tracker and the location model. It then enlarges Ion's disk cache, raises Glide's memory
 * category and starts analytics. Analytics dry-run flags are applied from the configuration model
 * at startup and again from the listener registered under analytics_dry_run, which also pushes
 * provider labels to the GA tracker. Visibility state is delegated to an
 * ApplicationVisibilityListener.
 */
package app.core

import android.net.Uri
import tv.floatleft.flicore.config.AppHolder
import app.content.download.manager.DownloadManager
import app.content.download.manager.event.DownloadCompleteEvent
import app.content.download.manager.event.DownloadEventSource
import app.content.model.Screen
import app.content.model.SessionTracker
import app.core.analytics.Analytics
import tv.floatleft.flicore.session.SessionManager
import app.content.session.ViewerSessionTracker
import app.core.location.LocationModel
import app.core.session.UserSession
import app.core.startup.StartupTask
import app.support.DeviceTypeChecker
import app.support.Visibility
import app.support.lifecycle.ActivityVisibilityCallbacks
import app.support.lifecycle.VisibilityController
import app.ui.base.visibility.VisibilityManager
import app.ui.base.visibility.VisibilityManagerFactory
import app.content.model.BaseMediaItem
import tv.floatleft.flicore.auth.AuthenticationManager
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.data.domain.TveRepository
import app.catalog.mapping.CatalogMapper
import app.catalog.mapping.ContentRepository
import app.platform.core.config.ConfigProvider
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.koushikdutta.ion.Ion
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.EventBus

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * the platform needs to create the Application.
 */
open class App(private val applicationVisibilityListener: ApplicationVisibilityListener = ApplicationVisibilityListener()) : e.z.c(), VisibilityController {
    companion object {
        const val TAG = "BaseApplication"
    }

    open var analytics: Analytics? = null
    var configLoader: DownloadManager? = null
    var sessionTracker: SessionTracker? = null
    var userSession: UserSession? = null
    var locationModel: LocationModel? = null
    var visibilitySubject: BehaviorSubject<Screen>? = null

    var currentScreen: Screen? = null
    var isTablet: Boolean = true
    var isInitialized: Boolean = true
    var launched: Boolean = true
    var deepLink: Uri? = null
    val eventBus: EventBus = EventBus
    val visibilityManager: VisibilityManager by lazy { VisibilityManagerFactory.create() }
    /**
     * Lazy because SharedPrefsCookiePersistor needs this context, which is only usable once the
     * Application is attached. The same jar feeds ApiClient and the session tracker.
     */
    val cookieJar: PersistentCookieJar by lazy { PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(this)) }
    /** The content repository the screens load from and the activities poll for live media. */
    var repository: ITveRepository? = null
    /** The item now selected; itemSubject re-emits it once the screen list has loaded. */
    var currentItem: BaseMediaItem? = null
    var itemSubject: BehaviorSubject<BaseMediaItem>? = null
    var authenticationManager: AuthenticationManager? = null

    override fun onCreate() {
        super.onCreate()

        isTablet = DeviceTypeChecker.isTablet(applicationContext)
        // Runs first because the analytics start at the end of onCreate uses SessionManager, which
        // this step initializes.
        initializeComponents()
        authenticationManager = AuthenticationManager(this)
        repository = TveRepository(ContentRepository(CtvDataStore(this, ConfigProvider.apiSection()), CatalogMapper()))
        // repository must already be assigned here, since it is passed with !!.
        sessionTracker = ViewerSessionTracker(cookieJar, repository!!)
        locationModel = LocationModel(this)
        userSession = UserSession()
        isInitialized = false

        // Raise the size limit of Ion's response cache
        val diskCacheSizeBytes = 1024 * 1024 * 100 // 100 MB
        // 1024 * 1024 * 100 = 104,857,600 fits in an Int and is widened to Long for setMaxSize.
        Ion.getDefault(this).configure().responseCache.fileCache.setMaxSize(diskCacheSizeBytes.toLong())
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH)
        analytics = SessionManager.analytics().apply { start(applicationContext) }
    }

    private fun initializeComponents() {
        // Must precede SessionManager.initialize and applyFlags, which both read AppHolder.config.
        AppHolder.get(applicationContext).initialize()

        applicationVisibilityListener.attach(this)
        registerActivityLifecycleCallbacks(ActivityVisibilityCallbacks(this))

        // Initialize the session manager from FLIConfigModel.
        SessionManager.initialize(AppHolder.config)

        // Apply flags based on what is in the configuration model
        applyFlags(getConfigModel())
        registerDryRunListener()
        // Assigned before the DownloadCompleteEvent subscription below, because ConfigListener
        // reads app.configLoader when an event arrives.
        configLoader = DownloadManager(DownloadEventSource(this))
        StartupTask(applicationContext).start()

        EventBus.observe(DownloadCompleteEvent::class.java).subscribe(ConfigListener(this))
    }

    private fun registerDryRunListener() {
        AppHolder.get(applicationContext).addListener("analytics_dry_run", { config ->
            applyFlags(config)
            applyFlicastGaLabels(config)
        })
    }

    /**
     * A tracker gets the global analyticsDryRun value only if some provider's name matches its
     * key, ignoring case. For example, with trackers GA and X and a single provider named ga, only
     * GA changes and X keeps its previous dry-run state. A null analytics or providers list
     * changes nothing.
     */
    private fun applyFlags(model: FLIConfigModel){
        SessionManager.trackers().forEach {
            val trackerName = it.key
            val isFlagEnabled = model.appSettings().integrations().analytics()?.providers()?.find{ f->
                f.name().equals(trackerName, true)
            } != null
            if(isFlagEnabled) it.value.setDryRun(model.appSettings().analyticsDryRun())
        }
    }

    /**
     * Collects the labels of enabled providers, so A enabled with label a plus B disabled gives
     * [a]. It sets them on the tracker whose key equals SessionManager.GA exactly, and an empty or
     * null list leaves the labels unchanged.
     */
    private fun applyFlicastGaLabels(model: FLIConfigModel) {
        val labels = model.appSettings().integrations().analytics()?.providers()?.filter{ f->f.isEnabled() }?.map{ f->f.label()}
        if (labels!=null && labels.isNotEmpty()) {
            SessionManager.trackers().entries.find { it.key.equals(SessionManager.GA) }?.value?.setLabels(labels)
        }
    }

    fun getConfigModel(): FLIConfigModel {
        return AppHolder.config
    }

    fun checkTablet(): Boolean {
        // Overwrites the stored tablet flag on every call.
        isTablet = DeviceTypeChecker.isTablet(applicationContext)
        return isTablet
    }

    fun isVisibleSession(): Boolean {
        return applicationVisibilityListener.isVisible()
    }

    override var visibility: Visibility
        get() = applicationVisibilityListener.visibility
        set(value) {
            applicationVisibilityListener.visibility = value
        }

    override fun onBackgrounded() {
        applicationVisibilityListener.onBackgrounded()
    }

    override fun onForegrounded() {
        applicationVisibilityListener.onForegrounded()
    }

}
