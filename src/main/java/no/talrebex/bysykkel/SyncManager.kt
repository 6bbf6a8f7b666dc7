/*
 * Runs the app's start-up data fetches: a configuration check decides whether a full sync may run,
 * and the full sync then requests system metadata, stations, products, feature toggles, the
 * current user and suggested stations through TripRepository. Each fetch has its own
 * AtomicBoolean, so one that succeeded is skipped until it is reset, while a failed one leaves its
 * flag false and runs again on the next full sync. Results go into DataModelStore or
 * StationRegistry, and every error is logged and passed to AuthErrorReporter. A shared counter of
 * outstanding fetches stops a second full sync from starting while callbacks are still due.
 * Callers enter through fetchKillSwitchConfig and clear state through reset or the narrower reset
 * methods.
 */
package no.talrebex.bysykkel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.ConfigurationResponse
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber
import io.reactivex.disposables.CompositeDisposable as a

class SyncManager(
    private val bysykkelService: TripRepository,
    private val stationsRepository: StationRegistry,
    private val networkErrorRepository: AuthErrorReporter
) {

    private val globalState: DataModelStore = DataModelStore.getInstance()
    /**
     * Each subscription is passed to DisposableUtils.add, and the field is reassigned to whatever
     * that returns, so reset can hand the whole set to DisposableUtils.dispose.
     */
    private var disposables: a =
        a()
    /**
     * Each "Synced" flag below is set true only in its success callback and cleared only by reset
     * or a narrower reset method. Error callbacks leave it false, so that fetch is tried again on
     * the next syncAll.
     */
    private val currentUserSynced: AtomicBoolean =
        AtomicBoolean(false)
    private val intercomHashSynced: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set by compareAndSet in fetchKillSwitchConfig and cleared in handleKillSwitchInfo, so at
     * most one configuration request is in flight at a time.
     */
    private val killSwitchFetching: AtomicBoolean = AtomicBoolean(false)
    /**
     * Raised just before a counted request is subscribed and lowered once in either its success or
     * its error callback. The intercom hash and configuration requests are not counted.
     */
    private val pendingSyncCount: AtomicInteger = AtomicInteger(0)
    private val systemMetadataSynced: AtomicBoolean = AtomicBoolean(false)
    private val allStationsSynced: AtomicBoolean = AtomicBoolean(false)
    private val productsSynced: AtomicBoolean = AtomicBoolean(false)
    private val featureTogglesSynced: AtomicBoolean = AtomicBoolean(false)
    private val suggestedStationsSynced: AtomicBoolean = AtomicBoolean(false)

    /**
     * When the error wraps a cause, this returns the cause's message, which may be null. With no
     * cause it returns toString(), e.g. "java.io.IOException: reset" for an IOException with
     * message "reset".
     */
    private fun shortErrorMessage(throwable: Throwable): String? = (if (throwable.cause != null) throwable.cause?.message else throwable.toString())

    private fun syncAllStations() {
        // Guards run in order: already synced, then SessionState.isLoggedIn(). Either early return
        // leaves the counter untouched.
        if (allStationsSynced.get()) {
            Timber.d("All stations already synced, skipping.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping all stations sync.")
            return
        }

        pendingSyncCount.incrementAndGet()

        // The hasSuperpowers() result is passed into the request. Storing the result happens in
        // onAllStationsSynced.
        disposables = DisposableUtils.add(disposables, bysykkelService.getFullStationUpdate(globalState.hasSuperpowers())
            .subscribe(
                { allStations -> onAllStationsSynced(allStations) },
                { e -> onAllStationsError(e) }
            ))
    }

    private fun onAllStationsSynced(allStations: List<Station>) {
        Timber.d("All stations synced")

        saveAllStations(allStations)

        // The flag is set only after the stations are stored, so a later syncAll skips this fetch
        // only once the data exists.
        allStationsSynced.set(true)
        syncCountDown()
    }

    private fun onAllStationsError(error: Throwable) {
        Timber.w("Error during syncAllStations: %s", shortErrorMessage(error))

        // Lowering the counter on failure as well as on success keeps it balanced. If this call
        // were skipped, pendingSyncCount would stay above zero and every later syncAll would
        // return early.
        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    private fun syncCountDown() {
        pendingSyncCount.decrementAndGet()
    }

    /**
     * Needs both an API token and SessionState.isLoggedIn(). When the user is already synced, no
     * request is made, but the intercom hash is retried from the cached user if it has not yet
     * been fetched.
     */
    private fun syncCurrentUser() {
        if (!globalState.hasApiToken()) {
            Timber.d("User is not logged in. Skipping current user sync.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping current user sync.")
            return
        }
        if (currentUserSynced.get()) {
            Timber.d("Current user is already synced, skipping.")
            if (intercomHashSynced.get() == false) {
                globalState.user?.let { user -> syncIntercomUserHash(user) }
                    ?: Timber.w("Could not sync IntercomHash due to null user in cache")
            }
            return
        }

        pendingSyncCount.incrementAndGet()

        disposables = DisposableUtils.add(disposables, bysykkelService.getCurrentUser()
            .subscribe(
                { currentUser -> onCurrentUserSynced(currentUser) },
                { e -> onCurrentUserError(e) }
            ))
    }

    private fun onCurrentUserSynced(currentUser: User) {
        Timber.d("Current user synced")

        globalState.setUser(currentUser)
        // Starts the intercom hash request before currentUserSynced is set. That request is not
        // tracked by pendingSyncCount.
        syncIntercomUserHash(currentUser)

        // A user with no current trip clears any trip stored earlier.
        currentUser.currentTrip?.let { globalState.setCurrentTrip(it) }
            ?: run { globalState.clearTrip() }

        currentUserSynced.set(true)
        syncCountDown()
    }

    private fun onCurrentUserError(error: Throwable) {
        Timber.w("Error during syncCurrentUser: %s", shortErrorMessage(error))

        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    /**
     * This request is not counted, so syncAll can start again while it is still running. Its flag
     * only prevents a repeat after a success.
     */
    private fun syncIntercomUserHash(user: User) {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping intercom user hash sync.")
            return
        }
        if (intercomHashSynced.get()) {
            Timber.d("Intercom is already synced, skipping.")
            return
        }

        disposables = DisposableUtils.add(disposables, bysykkelService.getIntercomUserHash(user)
            .subscribe(
                { intercomUserHash -> onIntercomHashSynced(intercomUserHash) },
                { e -> onIntercomHashError(e) }
            ))
    }

    private fun onIntercomHashSynced(intercomUserHash: String) {
        Timber.d("Intercom hash synced")

        // The hash is stored before identify is called.
        IntercomIdentity.setUserHash(intercomUserHash)
        IntercomIdentity.identify()

        intercomHashSynced.set(true)
    }

    /**
     * The counter is not lowered here because syncIntercomUserHash never raised it.
     */
    private fun onIntercomHashError(error: Throwable) {
        Timber.w("Error during syncIntercomUserHash: %s", shortErrorMessage(error))

        networkErrorRepository.reportError(error)
    }

    private fun syncProducts() {
        if (productsSynced.get()) {
            Timber.d("Products list already synced, skipping.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping products sync.")
            return
        }

        pendingSyncCount.incrementAndGet()

        disposables = DisposableUtils.add(disposables, bysykkelService.getAllProducts()
            .subscribe(
                { products -> onProductsSynced(products) },
                { e -> onProductsError(e) }
            ))
    }

    private fun onProductsSynced(products: List<Product>) {
        Timber.d("All products synced")

        globalState.setProducts(products)

        productsSynced.set(true)
        syncCountDown()
    }

    private fun onProductsError(error: Throwable) {
        Timber.w("Error during syncProducts: %s", shortErrorMessage(error))

        // Unlike the other error paths, a failed product fetch still writes state: the product
        // list becomes empty, replacing any products stored before.
        globalState.setProducts(ArrayList())

        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    private fun syncServerFeatureToggles() {
        if (featureTogglesSynced.get()) {
            Timber.d("Server feature toggles already synced, skipping.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping server feature toggles sync.")
            return
        }

        pendingSyncCount.incrementAndGet()

        disposables = DisposableUtils.add(disposables, bysykkelService.getFeatureToggles()
            .subscribe(
                { featureToggles -> onServerFeatureTogglesSynced(featureToggles) },
                { e -> onServerFeatureTogglesError(e) }
            ))
    }

    private fun onServerFeatureTogglesSynced(featureToggles: ServerFeatureToggles) {
        Timber.d("Server feature toggles synced")

        // Here the flag is set before the toggles are stored, the reverse of the order the other
        // success callbacks use.
        featureTogglesSynced.set(true)

        globalState.setFeatureToggles(featureToggles)

        syncCountDown()
    }

    private fun onServerFeatureTogglesError(error: Throwable) {
        Timber.w(
            "Error during syncServerDefinedFeatureToggles: %s",
            shortErrorMessage(error)
        )

        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    /**
     * The already-synced check comes first, then the token, then login. Any failed check returns
     * without touching the counter.
     */
    private fun syncSuggestedStations() {
        if (suggestedStationsSynced.get()) {
            Timber.d("Suggested stations already synced, skipping.")
            return
        }
        if (!globalState.hasApiToken()) {
            Timber.d("User is not logged in. Skipping suggested stations sync.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping suggested stations sync.")
            return
        }

        pendingSyncCount.incrementAndGet()

        disposables = DisposableUtils.add(disposables, bysykkelService.getSuggestedStationIds()
            .subscribe(
                { suggestedStationIds -> onSuggestedStationsSynced(suggestedStationIds) },
                { e -> onSuggestedStationsError(e) }
            ))
    }

    private fun onSuggestedStationsSynced(suggestedStationIds: List<String>) {
        Timber.d("Suggested stations synced")

        saveSuggestedStations(suggestedStationIds)

        suggestedStationsSynced.set(true)
        syncCountDown()
    }

    private fun onSuggestedStationsError(error: Throwable) {
        Timber.w("Error during syncSuggestedStations: %s", shortErrorMessage(error))

        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    private fun syncSystemMetadata() {
        if (systemMetadataSynced.get()) {
            Timber.d("System metadata already synced, skipping.")
            return
        }
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Skipping system metadata sync.")
            return
        }

        pendingSyncCount.incrementAndGet()

        // Single.zip emits one Pair only when both requests succeed. If either fails,
        // onSystemMetadataError runs once and neither value is stored. Only this chain adds
        // observeOn(AndroidSchedulers.mainThread()), so its callbacks run on the main thread,
        // while the others run on whatever thread the repository's Singles deliver on.
        disposables = DisposableUtils.add(disposables, Single.zip(
            bysykkelService.getSystemMetadata(), bysykkelService.getRequiredUserInput(),
            { systemMetadata: SystemMetadata, requiredUserInput: RequiredUserInput -> Pair(systemMetadata, requiredUserInput) })
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(
                { metadataPair -> onSystemMetadataSynced(metadataPair) },
                { e -> onSystemMetadataError(e) }
            ))
    }

    private fun onSystemMetadataSynced(metadataPair: Pair<SystemMetadata, RequiredUserInput>) {
        Timber.d("System metadata synced")

        globalState.updateSystemMetadata(metadataPair.first, metadataPair.second)

        systemMetadataSynced.set(true)

        syncCountDown()
    }

    private fun onSystemMetadataError(error: Throwable) {
        Timber.w("Error during syncSystemMetadata: %s", shortErrorMessage(error))

        syncCountDown()

        networkErrorRepository.reportError(error)
    }

    private fun syncAll() {
        if (!SessionState.isLoggedIn()) {
            Timber.w("No network. Cannot trigger sync all.")
            return
        }

        // Example: with a token and nothing yet synced, the six calls below raise the counter to
        // 6. Each callback lowers it by one, and until all six have answered, a new syncAll
        // returns here. Without a token, the user and suggested-stations calls return early, so
        // the counter only reaches 4.
        if (pendingSyncCount.get() > 0) {
            Timber.d(
                "SyncAll: %d sync ops already in progress, skipping triggering again.",
                pendingSyncCount.get()
            )
            return
        }

        Timber.d("SyncAll: init new full sync")

        // Given the check above, the counter is already 0 at this point.
        pendingSyncCount.set(0)

        // The calls only set the order of subscription. Responses can finish in any order, and
        // each callback updates its own state independently.
        syncSystemMetadata()
        syncAllStations()
        syncProducts()
        syncServerFeatureToggles()
        syncCurrentUser()
        syncSuggestedStations()
    }

    private fun onKillSwitchResponse(killSwitchResponse: ConfigurationResponse) {
        // Kill-switch config fetched successfully.
        handleKillSwitchInfo(killSwitchResponse)
    }

    private fun onKillSwitchError(throwable: Throwable) {
        // Kill-switch config fetch failed.
        // Fail-open: proceed with unlocked state from default.
        if (throwable is TimeoutException) {
            Timber.w("Kill-switch config fetch timed out: %s. Using default.", shortErrorMessage(throwable))
        } else {
            Timber.w("Kill-switch config fetch error: %s. Using default.", shortErrorMessage(throwable))
        }
        // Any failure, timeouts included, falls back to a default valid response, so the full sync
        // still runs.
        handleKillSwitchInfo(defaultConfigResponse())
    }

    private fun defaultConfigResponse(): ConfigurationResponse {
        // Setting valid to true makes handleKillSwitchInfo take the branch that calls syncAll.
        return ConfigurationResponse().also { it.valid = true }
    }

    private fun handleKillSwitchInfo(configResponse: ConfigurationResponse) {
        // The fetch flag is cleared first, so a new fetchKillSwitchConfig can start even while
        // syncAll is running.
        killSwitchFetching.set(false)

        // When valid is false, syncAll is not called and nothing else is fetched.
        if (configResponse.valid) {
            // UNLOCKED - proceed with full sync
            Timber.d("App upgrade not required")
            ConnectionStatus.setConnected(false)
            syncAll()
        } else {
            Timber.d("App upgrade required")
            ConnectionStatus.setConnected(true)
        }
    }

    private fun saveAllStations(allStationsList: List<Station>) = stationsRepository.setStations(allStationsList)

    private fun saveSuggestedStations(suggestedStationsList: List<String>) = stationsRepository.setSuggestedStationIds(suggestedStationsList)

    /**
     * Clears every flag and the counter, so the next syncAll requests all six data sets again and
     * fetchKillSwitchConfig can start a new request. Subscriptions are passed to
     * DisposableUtils.dispose before the counter is zeroed.
     */
    fun reset() {
        DisposableUtils.dispose(disposables)
        killSwitchFetching.set(false)
        systemMetadataSynced.set(false)
        allStationsSynced.set(false)
        productsSynced.set(false)
        featureTogglesSynced.set(false)
        currentUserSynced.set(false)
        intercomHashSynced.set(false)
        suggestedStationsSynced.set(false)
        pendingSyncCount.set(0)
    }

    /** 
     * Resets user-related sync state so the user re-syncs on next [syncAll] call. 
     */
    fun resetUserSyncState() {
        // Both flags are cleared together, so a fresh current-user fetch also fetches the intercom
        // hash again.
        currentUserSynced.set(false)
        intercomHashSynced.set(false)
    }

    /**
     * Resets the all-stations sync state so it re-syncs on next [syncAll] call.
     */
    fun resetAllStationsSync() {
        // Only the stations flag is cleared. Suggested stations stay skipped until reset runs.
        allStationsSynced.set(false)
    }

    /**
     * Fire and forget. The result triggers [syncAll] unless an app upgrade is required.
     */
    fun fetchKillSwitchConfig() {
        // When SessionState.isLoggedIn() is false, the default valid response still reaches
        // syncAll. But syncAll checks the same condition and returns, so nothing is fetched.
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot fetch kill-switch config. Using default.")
            handleKillSwitchInfo(defaultConfigResponse())
            return
        }

        // Mutex: skip if already fetching
        if (!killSwitchFetching.compareAndSet(false, true)) {
            Timber.d("Kill-switch config fetch already in progress")
            return
        }

        Timber.d("Starting kill-switch config fetch.")

        disposables = DisposableUtils.add(disposables, bysykkelService.fetchConfiguration()
            .subscribe(
                { configResponse -> onKillSwitchResponse(configResponse) },
                { e -> onKillSwitchError(e) }
            ))
    }
}
