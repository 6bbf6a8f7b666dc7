package no.talrebex.bysykkel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import io.intercom.android.sdk.Intercom
import javax.inject.Inject
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.AppComponent
import no.talrebex.bysykkel.di.AppComponentImpl
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.support.ForegroundThrottler
import timber.log.Timber

/**
 * Builds the app-wide component, loads the stored state and starts syncing once it is loaded.
 */
class App : Application() {

    @Inject
    lateinit var bysykkelService: TripRepository

    @Inject
    lateinit var synchroniser: SyncManager

    lateinit var serviceComponent: AppComponent

    /**
     * Resolved through the component on every read, so it is only usable once onCreate has built
     * serviceComponent.
     */
    val tripStore: Analytics
        get() = serviceComponent.analyticsTracker()

    override fun onCreate() {
        super.onCreate()
        // Planted first so that the initialisation below can already log.
        Timber.plant(LogcatTree())
        // The default FirebaseApp, from the project values in res/values/firebase.xml.
        FirebaseApp.initializeApp(this)

        serviceComponent = AppComponentImpl.builder().create(this)
        // Fills bysykkelService and synchroniser; every step after this reads them, and lateinit
        // would throw if they were read earlier.
        serviceComponent.injectApp(this)

        IntercomIdentity.initialise(this)
        // The Intercom keys are not part of the source; with empty ones Intercom gives its no-op client.
        Intercom.initialize(this, "", "")
        bysykkelService.subscribeToMetadataUpdates()
        // The first sync waits for the stored user and token, which the requests need.
        DataModelStore.getInstance().init(this) { forceSync() }
    }

    fun forceSync() {
        synchroniser.fetchKillSwitchConfig()
    }

    /**
     * Clears the local session only; the server logout is sent by the caller where it is needed.
     */
    fun logout() {
        DataModelStore.getInstance().logout()
        IntercomIdentity.logout()
        synchroniser.reset()
    }

    fun setPushToken(token: String) {
        // Errors are only logged; the token is not retried from here.
        bysykkelService.updateFcmToken(token).subscribe({ }, { e -> Timber.w(e, "Error during updateFCMToken op") })
    }

    /**
     * Called from every activity's onStart and onStop, so the count tells whether the app is in the
     * foreground.
     */
    fun startDeviceFeatures() = ForegroundThrottler.enter()

    /**
     * Must pair with startDeviceFeatures, or the foreground count drifts.
     */
    fun stopDeviceFeatures() = ForegroundThrottler.exit()

    /**
     * No active network counts as offline, since the null check falls through to false.
     */
    @Suppress("DEPRECATION")
    fun isOnline(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    fun setAnalyticsUserId(userId: String) {
        FirebaseAnalytics.getInstance(this).setUserId(userId)
    }
}
