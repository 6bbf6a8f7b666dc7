/*
 * Drives the main screen's trip panels from the current trip held in DataModelStore. A
 * once-a-second poll fetches the trip in full or in part, and applyTripState stores it and passes
 * its status to one of the show* renderers. Terminal statuses trigger one last full fetch, the
 * ended-trip sheet and, for post-trip orders, a short payment poll. User actions arriving through
 * the MainView overrides (start, pause, resume, end at station, damage report) call TripRepository
 * and write the returned trip back into the store. Two LiveData flags mark unlock and lock traffic
 * and are merged into one observable flag, and hideLoading disposes the subscriptions the class
 * holds.
 */
package no.talrebex.bysykkel.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.DeepLink
import no.talrebex.bysykkel.ErrorThresholdTracker
import no.talrebex.bysykkel.Outcome
import no.talrebex.bysykkel.StatusLogger
import no.talrebex.bysykkel.TripForegroundService
import no.talrebex.bysykkel.TripStateTracker
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.PaymentDocument
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentFailureReason
import no.talrebex.bysykkel.model.PostTripInvoice
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripFetchType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.AuthErrorType
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.state.TripCostFormatter
import no.talrebex.bysykkel.util.DateFormatter
import no.talrebex.bysykkel.rx.DisposableUtils
import no.talrebex.bysykkel.util.describeError as describeErrorMessage

/**
 * The Presenter for the ongoing Trip, it gets data from [TripRepository]
 * and updates the [MainView2] with the data. It observes view events as well.
 */
class ActiveTripPresenter(
        private val bysykkelService: TripRepository,
        private val analytics: Analytics,
        private val locationRepository: LocationState,
        private val stationRepository: StationRegistry,
        private val networkErrorRepository: AuthErrorReporter) : MainView {

    /**
     * Set by showScreen and cleared by detachView; most UI updates use safe calls on it, so
     * nothing is drawn while it is null.
     */
    private var view: MainView2? = null
    /**
     * Written only by setRefreshing and read by isTripActive and applyLiveUpdates, which calls
     * banner.show() only while it is true.
     */
    private var liveUpdatesEnabled: Boolean = false
    /**
     * Reason from the last postponed or failed order payment; showPaymentDocument uses it to
     * choose a destination. A new order poll, or a pending, completed or unknown result, resets it
     * to null.
     */
    private var pendingPaymentFailure: PaymentFailureReason? = null

    /**
     * The policy to apply when polling for trip updates. Determines if we have failed to poll for data too many time in a row.
     */
    private var backoffPolicy: ErrorThresholdTracker? = null
    /**
     * Ticker for the extra-time countdown; replaced by each showExtraTime and disposed through
     * cancelExtraTimeCountdown.
     */
    private var extraTimeTimer: Disposable? = null
    /**
     * Order-payment poll started by startOrderPolling; disposed once a non-pending result arrives.
     */
    private var paymentPolling: Disposable? = null
    /**
     * The per-second trip poll; whether it is running is mirrored in isPollingTripUpdates.
     */
    private var tripPolling: Disposable? = null
    /**
     * One-off full fetch made when a polled trip reaches COMPLETED or CANCELLED; kept apart from
     * disposables and disposed by hideLoading.
     */
    private var terminalTripFetch: Disposable? = null
    /**
     * Subscription to authErrorSubject made in showTripStarted; each event it delivers forces a
     * logout.
     */
    private var authErrorSubscription: Disposable? = null

    /**
     * True while a resume request from showMap is in flight; showPausedTrip draws nothing while it
     * is set. It starts as false, so the !! reads of it never meet null.
     */
    private val unlockCommunicating: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * True while a pause or end-at-station request is in flight; showActiveTrip draws nothing
     * while it is set.
     */
    private val lockCommunicating: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Is somewhere on the page communicating with the vehicle? This means that unlocking or locking is
     * active. A live data used to render UI differently based on this state.
     */
    private val communicatingWithVehicle: MediatorLiveData<Boolean> = MediatorLiveData()

    /**
     * Kotlin runs initializers in textual order, so this block relies on the three LiveData fields
     * above already existing. MediatorLiveData only forwards source changes while it has an active
     * observer, so the merged flag is recomputed only while something observes
     * observeNotificationsEnabled.
     */
    init {
        // Unlocking and locking statuses are set from this class
        communicatingWithVehicle.addSource(unlockCommunicating) { value -> updateLockingState(value) }
        // Each source recomputes the merged flag as its own new value OR the other flag's current
        // value. For example, unlock=false arriving while lock is true still leaves the merged
        // flag true.
        communicatingWithVehicle.addSource(lockCommunicating) { value -> updateUnlockingState(value) }
    }

    /**
     * Keeps a second trip poll from starting. showNoBikeAvailable flips it from false to true
     * atomically, and stopTripPolling sets it back.
     */
    private val isPollingTripUpdates: AtomicBoolean = AtomicBoolean(false)

    /**
     * Collects one-shot requests (damage types, push setting, unlock, pause, resume, end, damage
     * report); reassigned with whatever DisposableUtils.add returns.
     */
    private var disposables = CompositeDisposable()

    /**
     * The tick value is ignored. A tick passes only while a trip is cached and the session is
     * logged in, so an empty cache produces no request.
     */
    private fun shouldPoll(it: Long): Boolean {
        return DataModelStore.instance.currentTrip != null && SessionState.isLoggedIn()
    }

    /**
     * Picks the request by the cached trip's tripFetchType: FULL fetches the whole trip, and
     * PARTIAL fetches a partial one and merges it into the cached trip. The exception thrown here
     * escapes the inner stream, so it ends the whole poll and lands in onPollError.
     */
    private fun fetchTripForPoll(it: Long): Observable<Trip> {
        val cachedTrip = DataModelStore.instance.currentTrip
                ?: throw IllegalStateException("Polling when cached trip is null")

        return when (cachedTrip.tripFetchType) {
            TripFetchType.FULL -> fetchFullTrip(cachedTrip.id)
            TripFetchType.PARTIAL -> fetchPartialTrip(cachedTrip.id)
        }
    }

    /**
     * A successful fetch counts a success in backoffPolicy, then applies the trip, which may store
     * it, redraw the UI or stop polling.
     */
    private fun onPolledTrip(trip: Trip) {
        backoffPolicy?.add(Outcome.SUCCESS)
        applyTripState(trip)
    }

    /**
     * Reached only by errors that escape fetchFullTrip and fetchPartialTrip, because those turn
     * their own failures into an empty result; such an error ends the interval stream.
     */
    private fun onPollError(e: Throwable) {
        // errors from here are those unrelated to "fetch*Trip" errors, and will not decrement backoffPolicy
        Timber.w("Error during pollForTripUpdates (general): %s", errorMessageText(e))
    }

    /**
     * Starts the trip poll, through showNoBikeAvailable, only when a trip is cached; with no
     * cached trip it does nothing.
     */
    private fun startPollingIfTripActive() {
        val activeTrip = DataModelStore.instance.currentTrip

        when {
            activeTrip != null -> {
                showNoBikeAvailable()
            }
            else -> {
                // NOP
            }
        }
    }

    /**
     * Once the cache is empty, shouldPoll rejects any tick that still arrives before the poll is
     * disposed.
     */
    private fun clearTripAndStopPolling() {
        DataModelStore.instance.clearTrip()
        stopTripPolling()
    }

    /**
     * May be called when no poll is running: the log fires only if polling was active, and
     * disposing a null or already disposed subscription has no effect.
     */
    private fun stopTripPolling() {
        if (isPollingTripUpdates.get()) {
            Timber.d("Stopping trip updates polling")
        }
        tripPolling?.dispose()
        // Clearing the flag lets the next showNoBikeAvailable start a fresh poll.
        isPollingTripUpdates.set(false)
    }

    private fun cancelExtraTimeCountdown() {
        extraTimeTimer?.dispose()
    }

    /**
     * Handles the trip returned by startTripInCategory. It records the expiry time when a category
     * was given, starts polling and tells the view that the unlock request is done.
     */
    private fun onVehicleUnlocked(category: VehicleCategory?, trip: Trip) {
        category?.let {
            trip.logExpiryTime(it)
        }
        // Must be cached before polling starts, because shouldPoll skips every tick while the
        // cache is empty.
        DataModelStore.instance.setCurrentTrip(trip)
        showNoBikeAvailable()
        view?.onUnlockCompleted()
    }

    /**
     * Loads the damage report types for the ended trip's bike into the store; a failure stores an
     * empty list instead.
     */
    private fun fetchDamageTypes(bikeId: String) {
        val d = bysykkelService
                .getDamageReportTypes(bikeId)
                .subscribe({ damageTypes -> // Success
                    cacheDamageTypes(damageTypes)
                }, { error -> // Error
                    onDamageTypesError(error)
                })
        disposables = DisposableUtils.add(disposables, d)
    }

    /**
     * Shows the failure text in the trip sheet and sends an "Unlock" analytics event carrying the
     * server error code when there is one. It then drops the cached trip and ends the view's
     * unlock state before reporting the error.
     */
    private fun onUnlockError(e: Throwable) {
        Timber.e(e, "Unlock of vehicle failed")

        view?.tripStateSheet?.showTripFailed(describeError(e))
        logUnlockError(e)
        // Leaves no trip cached for the failed start, so shouldPoll ignores ticks until a new trip
        // is stored.
        DataModelStore.instance.clearTrip()
        view?.onUnlockCompleted()
        networkErrorRepository.reportError(e)
    }

    private fun cacheDamageTypes(damageTypes: List<BrokenBikeBreakageType>) {
        val data = DataModelStore.instance
        data.setDamageTypes(damageTypes)
    }

    /**
     * Sends the device's notification setting to the server only when logged in; each returned
     * value is copied onto the stored user.
     */
    private fun updatePushNotifications(resumeData: MainResumeData) {
        if (SessionState.isLoggedIn()) {
            val d = bysykkelService
                    .updatePushNotifications(resumeData.areNotificationsEnabled)
                    .subscribe({ value ->
                        // Success
                        cacheEnabledPushNotifications(value)
                    }, { error -> // Error
                        onPushNotificationError(error)
                    }, {
                        // Complete
                        clearPushNotificationSetting()
                    })
            disposables = DisposableUtils.add(disposables, d)
        } else {
            // No network
            Timber.d("No network. Cannot update enabledPushNotifications.")
        }
    }

    private fun onDamageTypesError(e: Throwable) {
        Timber.e("Error on fetching damage report types")

        // Stores an empty list rather than keeping the previous one, so after a failure no damage
        // types from an earlier trip remain in the store.
        DataModelStore.instance.setDamageTypes(ArrayList())
    }

    private fun cacheEnabledPushNotifications(enabled: Boolean?) {
        val store = DataModelStore.instance
        val user = store.user
        user?.enabledPushNotifications = enabled
        store.setUser(user)
    }

    /**
     * Failures are counted in backoffPolicy, logged and reported, then swallowed into an empty
     * stream, so one failed request does not end the per-second poll.
     */
    private fun fetchFullTrip(tripId: String): Observable<Trip> {
        return bysykkelService
                .getTrip(tripId)
                .doOnError { it -> onFullTripError(it) }
                .onErrorResumeNext(Observable.empty())
    }

    private fun onPushNotificationError(e: Throwable) {
        Timber.w(e, "Could not update enabledPushNotifications for user")
    }

    private fun onFullTripError(e: Throwable) {
        backoffPolicy?.add(Outcome.FAILURE)
        Timber.w("Error on fetching full trip (remote): %s", errorMessageText(e))

        networkErrorRepository.reportError(e)
    }

    private fun clearPushNotificationSetting() {
        val store = DataModelStore.instance
        val user = store.user
        user?.enabledPushNotifications = null
        store.setUser(user)
    }

    /**
     * The partial result is merged into the cached trip. Any failure, including the merge's own
     * exception when the cache is empty, goes through onPartialTripError and is swallowed the same
     * way.
     */
    private fun fetchPartialTrip(tripId: String): Observable<Trip> {
        return bysykkelService
                .getPartialTrip(tripId)
                .map { partialTrip -> mergePartialTrip(partialTrip) }
                .doOnError { it -> onPartialTripError(it) }
                .onErrorResumeNext(Observable.empty())

    }

    /**
     * Returns the repository call unchanged; showError calls it after the trip id is resolved.
     */
    private fun endTripRemote(remoteStationId: String, lastKnownLocation: UserLocation, tripId: String): SingleSource<Trip> {
        return bysykkelService.endTrip(tripId, remoteStationId, lastKnownLocation)
    }

    /**
     * Applies the partial trip to the cached full trip with updateTripFromPartial; throws when no
     * trip is cached.
     */
    private fun mergePartialTrip(partialTrip: PartialTrip): Trip =
            DataModelStore.instance.currentTrip?.updateTripFromPartial(partialTrip)
                    ?: throw IllegalStateException("Can't update trip as cached one is null")


    private fun onPartialTripError(it: Throwable) {
        backoffPolicy?.add(Outcome.FAILURE)
        Timber.w("Error on fetching partial trip (remote): %s", errorMessageText(it))

        networkErrorRepository.reportError(it)
    }

    /**
     * Fetches the full trip once, by the cached id. It must run while the trip is still cached,
     * which is why applyTripState calls it before clearTripAndStopPolling.
     */
    private fun fetchTerminalTripState() {
        val cachedTrip = DataModelStore.instance.currentTrip
        if (cachedTrip == null) {
            Timber.w("Cannot fetch terminal trip - cache is null")
            return
        }

        terminalTripFetch = bysykkelService
                .getTrip(cachedTrip.id)
                .subscribe(
                        { completeTrip -> onTerminalTripFetched(completeTrip) },
                        { onTerminalTripError(it) }
                )
    }

    /**
     * Only a full trip whose status is COMPLETED or CANCELLED reaches the ended-trip screen; any
     * other status is only logged.
     */
    private fun onTerminalTripFetched(completeTrip: Trip) {
        val completion = completeTrip.tripStatus
        if (completion == Trip.TripStatus.COMPLETED || completion == Trip.TripStatus.CANCELLED) {
            showEndedTrip(completeTrip)
        } else {
            // Trip is not in eligible state (completed/cancelled).
            Timber.w("Complete trip status does not match partial trip status: completeStatus = " + completeTrip.tripStatus)
        }
    }

    private fun onTerminalTripError(it: Throwable) {
        Timber.w("Error when fetching terminal trip state: %s", errorMessageText(it))

        networkErrorRepository.reportError(it)
    }

    /**
     * Whether the last recorded trip was still awaiting unlock decides which cancel message the
     * ended sheet shows.
     */
    private fun cancelReason(): TripStateSheetView.CancelReason {
        return if (TripStateTracker.isLastTripAwaitingUnlock())
            TripStateSheetView.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP
        else
            TripStateSheetView.CancelReason.CANCELED_BY_OTHER_REASON
    }

    /**
     * Falls back to a default CardPaymentMethod when there is no user or the payment method is not
     * a card, so callers always get a value they can destructure.
     */
    private fun getCardPaymentMethod(): CardPaymentMethod {
        val paymentMethod = DataModelStore.instance.user?.paymentMethod
        return (paymentMethod as? CardPaymentMethod) ?: CardPaymentMethod()
    }

    /**
     * Builds the user-facing text from describeErrorMessage with the view's context, or an empty
     * string when there is no view. When superpowers are on, it appends a line holding toString()
     * for a UipPlatformError, or the exception's message for anything else.
     */
    private fun describeError(e: Throwable): String {
        var errorText = view?.context?.let {
            e.describeErrorMessage(it)
        } ?: ""

        // If superpowers are on, show additional information
        errorText += if (DataModelStore.instance.hasSuperpowers()) {
            "\nSuperpowers: " + when (e) {
                is UipPlatformError -> e.toString()
                else -> e.message
            }
        } else {
            ""
        }
        return errorText
    }

    /**
     * Formats minutes and seconds with two digits each, and minutes are not capped. For example,
     * 125 gives "02:05" and 3725 gives "62:05".
     */
    private fun formatSeconds(seconds: Long): String {
        val m = seconds / 60
        val s = seconds % 60
        return String.format(Locale.getDefault(), "%02d:%02d", m, s)
    }

    /**
     * The pause button is enabled only when pausing is allowed and the user is away from every
     * station.
     */
    private fun buildTripOptions(store: DataModelStore): PauseInfo {
        // Example: canPause false gives a hidden, disabled button; canPause true near an
        // unlockable station gives a visible but disabled one.
        val canPause = store.canPauseTrip()
        return PauseInfo(
                pauseVisible = canPause,
                pauseEnabled = if (canPause) isNearNoStations() else false
        )
    }

    /**
     * Seconds left until createdAt plus durationInMinutes, measured from now; null gives -1, so
     * callers treat it as expired. Example: created at 1000 s with 10 minutes, now 1300 s → 1000 +
     * 600 - 1300 = 300.
     */
    private fun remainingExtraSeconds(time: ExtraTime?) = when (time) {
        null -> -1L
        else -> (time.createdAt.time / 1000 + (time.durationInMinutes * 60) - (Date().time / 1000))
    }

    /**
     * Returns an empty string when there is no view context. Otherwise it fills the current
     * Gestalt translation for riding time with the formatted duration.
     */
    private fun formatRideDuration(seconds: Long): String {
        return view?.context?.let { context ->
            context.getString(
                    Gestalt.current()
                            .translationIdToStringRes(Gestalt.TranslationId.TRIP_RIDING_FOR_SOME_TIME),
                    DateFormatter.formatDuration(context, seconds, false)
            )
        }.orEmpty()
    }

    /**
     * Prefixes a non-empty metered cost with ": " so it can be appended to a headline, so "X"
     * becomes ": X"; an empty cost adds nothing.
     */
    private fun formatTripSuffix(trip: Trip): String {
        val meteredPart = TripCostFormatter.formatMeteredCost(trip)
        return if (meteredPart.isNotEmpty()) ": $meteredPart" else ""
    }

    /**
     * Resolves the trip id for pause, resume and end. A non-empty id from ActiveTripHolder is used
     * directly; a null or empty one is fetched with getCurrentTripId.
     */
    private fun getPaymentSource(): Single<String> {
        val cachedTripId: String? = ActiveTripHolder.tripId.value
        return cachedTripId?.let {
            cachedTripId.ifEmpty { null }
        }?.let {
            // Cached tripId is usable
            Single.just(it)
        } ?: bysykkelService.getCurrentTripId()
    }

    /**
     * Every auth event ends here and asks the view to force a logout.
     */
    private fun handleAuthError() {
        Timber.d("Handle auth error (main)")

        view?.forceLogout()
    }

    /**
     * Source callback for unlockCommunicating; the !! relies on lockCommunicating starting as
     * false.
     */
    private fun updateLockingState(isCommToUnlock: Boolean) {
        Timber.d("isCommToUnlock:%b", isCommToUnlock)

        // Unlocking is active if talking to the bike (animation, progress bar, etc.)
        // Or locking is active at the same time
        communicatingWithVehicle.value = isCommToUnlock || lockCommunicating.value!!
    }

    /**
     * Shows the failure sheet with the stored card's name and mask, keeps the reason for
     * showPaymentDocument and stops the order poll.
     */
    private fun showPaymentFailure(reason: PaymentFailureReason) {
        view?.tripSheetListener?.showPaymentProcessing()
        // Destructuring takes the first and fourth components of CardPaymentMethod.
        val (cardName, _, _, cardMask) = getCardPaymentMethod()
        view?.tripSheetListener?.showPaymentFailure(reason, cardName, cardMask)
        pendingPaymentFailure = reason
        paymentPolling?.dispose()
    }

    private fun logUnlockError(e: Throwable) {
        val errorString = when (e) {
            is UipPlatformError -> e.serverErrorCode.toString()
            else -> "Unlock error - Unknown error"
        }
        analytics.trackEvent("Unlock", errorString)
    }

    /**
     * Central handler for every polled trip: it first records the trip in TripStateTracker, then
     * either drops it or caches and renders it.
     */
    private fun applyTripState(trip: Trip) {
        TripStateTracker.recordTrip(trip)

        // A placeholder trip is cleared, polling stops, and the foreground service is stopped when
        // a view context exists.
        if (trip.isNonActivePlaceholder()) {
            clearTripAndStopPolling()
            view?.context?.applicationContext?.let {
                TripForegroundService.stopTripService(it)
            }
        } else {
            // Cached before rendering, because showPausedTrip and fetchTerminalTripState read the
            // trip from the store.
            DataModelStore.instance.setCurrentTrip(trip)
            updateForegroundNotification(trip)

            // Each status maps to one renderer. UNKNOWN is only logged, and any status not listed
            // leaves the UI as it is.
            when (trip.tripStatus) {
                Trip.TripStatus.AWAITING_WAKE_EVENT -> showAwaitingStart(trip)
                Trip.TripStatus.AWAITING_INTERACTION_CONFIRMATION -> showStationStart(trip)
                Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> showStartingAtStation(trip)
                Trip.TripStatus.AWAITING_VEHICLE_SELECTION -> showSelectingVehicle()
                Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> showStationReturn(trip)
                Trip.TripStatus.REMOVED_JAMMED -> showUnlockAttempt()
                Trip.TripStatus.BOLT_JAM_DURING_OPENING -> showUnlockRequest()
                Trip.TripStatus.IN_PROGRESS -> showActiveTrip(trip)
                Trip.TripStatus.ON_HOLD -> showPausedTrip()
                Trip.TripStatus.AWAITING_VEHICLE_RESUME -> showVehicleCommunicating()
                Trip.TripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> showBikeInfo(trip)
                Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED -> showTripCancelledView()
                Trip.TripStatus.AWAITING_BOLT_LOCKED -> showLockingFailed()
                Trip.TripStatus.AWAITING_VEHICLE_SELF_LOCK -> showLockingLabel()
                Trip.TripStatus.DOCKING_JAMMED -> showLockAttempt()
                Trip.TripStatus.BOLT_JAM_DURING_CLOSING -> showLockRequest()
                Trip.TripStatus.COMPLETED, Trip.TripStatus.CANCELLED -> {
                    // Must run first: fetchTerminalTripState reads the trip id from the cache that
                    // clearTripAndStopPolling then empties.
                    fetchTerminalTripState()
                    clearTripAndStopPolling()
                }
                Trip.TripStatus.UNKNOWN -> Timber.e("Trip status is UNKNOWN, not reacting to it in the app UI.")
                else -> {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Each call replaces authErrorSubscription with a new subscription to authErrorSubject.
     */
    private fun subscribeAuthErrors() {
        authErrorSubscription = networkErrorRepository.authErrorSubject.subscribe { value -> onAuthEvent(value) }
    }

    /**
     * An ended trip gets a final notification and the foreground service is stopped; otherwise
     * only the notification text is refreshed. With no view context, only a warning is logged.
     */
    private fun updateForegroundNotification(trip: Trip) {
        val isEnded = trip.isEnded()

        val appContext = view?.context?.applicationContext
        if (isEnded) {
            if (appContext == null) {
                Timber.w("Could not request to stop foreground service - context is null")
            } else {
                TripForegroundService.showImportantNotification(appContext, trip)
                TripForegroundService.stopTripService(appContext)
            }
        } else {
            if (appContext == null) {
                Timber.w("Could not update foreground notification - context is null")
            } else {
                TripForegroundService.updateNotificationText(appContext, trip)
            }
        }
    }

    /**
     * The error type is ignored; every auth event is handled the same way.
     */
    private fun onAuthEvent(error: AuthErrorType?) {
        handleAuthError()
    }

    //
    // STATES
    //

    private fun showTripCancelledView() {
        // Rendered for AWAITING_BOLT_LOCK_ARMED.
        view?.tripStateSheet?.showTripAwaitingBoltLockArmed()
    }

    private fun showLockingFailed() {
        view?.tripStateSheet?.showTripAwaitingBoltLocked()
    }

    /**
     * The tick index is ignored; each tick re-reads the stored extra time, so clearing it in the
     * store shows up on the next tick as -1.
     */
    private fun computeExtraTimeRemaining(it: Long) =
            remainingExtraSeconds(DataModelStore.instance.lastKnownTripExtraTime)

    /**
     * Per-tick update with three cases. Below zero, it clears the stored extra time, hides the
     * panel and stops the ticker. Within the duration, it shows mm:ss. Above the duration, it
     * hides the panel and stops the ticker but leaves the store unchanged. Both stopping cases
     * then write "--:--".
     */
    private fun onExtraTimeTick(duration: Long, remaining: Long) {
        val remainingTime = when {
            remaining < 0 -> {
                Timber.w("Remaining extra time is negative: %d", remaining)
                DataModelStore.instance.setExtraTime(null)
                view?.activeTripStateUIHolder?.hideExtraTime()
                view?.activeTripStateUIHolder?.setTitlesEnabled(true)
                cancelExtraTimeCountdown()
                "--:--"
            }
            // Includes zero, so a tick that lands exactly at expiry shows "00:00".
            remaining <= duration -> {
                // Normal conditions
                formatSeconds(remaining)
            }
            else -> {
                Timber.w("Remaining extra time more than duration")
                view?.activeTripStateUIHolder?.hideExtraTime()
                view?.activeTripStateUIHolder?.setTitlesEnabled(true)
                cancelExtraTimeCountdown()
                "--:--"
            }
        }
        view?.activeTripStateUIHolder?.setExtraTime(remainingTime)
    }

    private fun showStationStart(trip: Trip) {
        val station = stationRepository.getStation(trip.startStationId)
        view?.tripStateSheet?.showTripStarting(station)
    }

    private fun onExtraTimeError(e: Throwable) {
        Timber.w("Extra time counter error")
        view?.activeTripStateUIHolder?.setTitlesEnabled(true)
    }

    /**
     * Source callback for lockCommunicating; mirrors updateLockingState with the flags swapped.
     */
    private fun updateUnlockingState(isCommToLock: Boolean) {
        Timber.d("isCommToLock:%b", isCommToLock)

        // Locking is active if talking to the bike (animation, progress bar, etc.)
        // Or unlocking is active at the same time
        communicatingWithVehicle.value = isCommToLock || unlockCommunicating.value!!
    }

    private fun showLockingLabel() {
        val lockingString = view?.context?.getString(R.string.locking)
        view?.tripStateSheet?.showCommunicating(lockingString)
    }

    /**
     * Runs after the ticker has emitted all its ticks; it does not run if the ticker is disposed
     * early.
     */
    private fun onExtraTimeComplete() {
        Timber.d("Extra time counter complete")
        DataModelStore.instance.setExtraTime(null)
        view?.activeTripStateUIHolder?.hideExtraTime()
        view?.activeTripStateUIHolder?.setTitlesEnabled(true)
    }

    private fun showStartingAtStation(trip: Trip) {
        val station = stationRepository.getStation(trip.startStationId)
        // Virtual stations are shown with the bike's name and number, and physical ones with the
        // dock number; showAwaitingStart and showStationReturn make the same split.
        if (trip.startingAtVirtualStation) {
            view?.tripStateSheet?.showTripAwaitingUnlockInteractionFromVirtualDock(station, trip.bikeName, trip.bikeNumber)
        } else {
            view?.tripStateSheet?.showTripAwaitingUnlockInteractionFromPhysicalDock(station, trip.dockNumber)
        }
    }

    /**
     * Pause request. It raises lockCommunicating so showActiveTrip does not redraw meanwhile,
     * resolves the trip id and calls pauseTrip on the io scheduler, handling the result on the
     * main thread. Both outcomes lower the flag, and success caches the returned trip without
     * rendering it.
     */
    private fun pauseTrip() {
        lockCommunicating.value = true
        showTalkingToVehicle()
        // Requires a current value in userLocationSubject; the !! throws when it holds none.
        val location = locationRepository.userLocationSubject.value!!
        getPaymentSource()
                .flatMap { tripId -> lockTripRemote(location, tripId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Trip> {

                    // Adding the request in onSubscribe lets hideLoading dispose it.
                    override fun onSubscribe(d: Disposable) {
                        disposables = DisposableUtils.add(disposables, d)
                    }

                    override fun onSuccess(trip: Trip) {
                        Timber.d("Trip is paused")
                        lockCommunicating.value = false
                        DataModelStore.instance.setCurrentTrip(trip)
                        analytics.tripPaused(trip)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "Could not pause the trip.")
                        lockCommunicating.value = false
                        view?.showMessageResource(R.string.error_could_not_pause_trip)
                        networkErrorRepository.reportError(e)
                    }
                })
    }

    private fun showVehicleCommunicating() {
        showTalkingToVehicle()
    }

    /**
     * Renders the paused banner only when pauseTripEnabled is set, and not while a resume request
     * is in flight.
     */
    private fun showPausedTrip() {
        val store = DataModelStore.instance
        if (store.featureToggles.pauseTripEnabled) {
            if (unlockCommunicating.value!!) {
                return
            }

            val trip = store.currentTrip
            val rideDuration = trip?.activeTripDurationSeconds ?: 0L

            // Resulting headline: "<paused>. <riding text><suffix>". The riding text is empty
            // without a view context, and the suffix is empty when there is no metered cost.
            val headline = "${view?.context?.getString(R.string.paused)}. ${formatRideDuration(rideDuration)}${formatTripSuffix(trip!!)}"
            val price = trip?.let { view?.context?.let { ctx -> TripCostFormatter.formatTripSummary(ctx, trip) } } ?: ""
            val action = Gestalt.current().form(view?.context, Gestalt.TranslationId.UNLOCK_VEHICLE) ?: ""

            // The bottom sheet is hidden before the banner shows the paused state, the battery
            // level and, if live updates are on, the banner itself.
            view?.tripStateSheet?.hideBottomSheet()
            view?.activeTripStateUIHolder?.let { banner ->
                banner.showPausedState(headline, price, action)
                trip?.let {
                    applyBatteryCharge(it, banner)
                }
                applyLiveUpdates(banner)
            }
        }
    }

    private fun lockTripRemote(location: UserLocation, tripId: String): SingleSource<Trip> {
        return bysykkelService.pauseTrip(tripId, location)
    }

    private fun showSelectingVehicle() {
        val textToDisplay = Gestalt.current().form(view?.context, Gestalt.TranslationId.SELECTING_VEHICLE)
        view?.tripStateSheet?.showCommunicating(textToDisplay)
    }

    /**
     * Closes the trip sheet and opens the profile subscreen named by the fixed string.
     */
    private fun showIntercomSupport() {
        view?.hideTripSheet()
        view?.openProfileSubscreen("Intercom")
    }

    private fun showStationReturn(trip: Trip) {
        val station = stationRepository.getStation(trip.startStationId)
        if (trip.startingAtVirtualStation) {
            view?.tripStateSheet?.showTripAwaitingVehicleUnlockFromVirtualDock(station, trip.bikeName, trip.bikeNumber)
        } else {
            view?.tripStateSheet?.showTripAwaitingVehicleUnlockFromPhysicalDock(station, trip.dockNumber)
        }
    }

    /**
     * Polls the order's payment status every 2 seconds, starting at once, for at most 10 ticks (0
     * to 9, about 18 seconds), skipping ticks while logged out. switchMapSingle drops an
     * unfinished request when the next tick arrives, and results are handled on the main thread.
     */
    private fun startOrderPolling(order: PostTripOrder) {
        // Clears any earlier failure and error text before polling a new order.
        pendingPaymentFailure = null
        view?.tripSheetListener?.showTripSummaryError(null)
        paymentPolling = Observable.interval(0, 2, TimeUnit.SECONDS)
                .take(10)
                .filter { hasNetworkOnTick(it) }
                .switchMapSingle { onTick -> requestPostTripPayment(order, onTick) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { completion -> onOrderCompletion(completion) },
                        { error -> onOrderError(error) }
                )
    }

    private fun showAwaitingStart(trip: Trip) {
        val station = stationRepository.getStation(trip.startStationId)
        if (trip.startingAtVirtualStation) {
            view?.tripStateSheet?.showTripAwaitingWakeFromVirtualDock(station, trip.bikeName, trip.bikeNumber)
        } else {
            view?.tripStateSheet?.showTripAwaitingWakeFromPhysicalDock(station, trip.dockNumber)
        }
    }

    /**
     * The tick value is ignored; only the session is checked.
     */
    private fun hasNetworkOnTick(it: Long) = SessionState.isLoggedIn()

    private fun showBikeInfo(trip: Trip) {
        view?.tripStateSheet?.showTripAwaitingWakeOnResume(trip.bikeName, trip.bikeNumber)
    }

    /**
     * Queries completion of the ORDER document by its orderToken; the tick is unused.
     */
    private fun requestPostTripPayment(postTripOrder: PostTripOrder, it: Long) =
            bysykkelService.getPaymentProcessCompletion(postTripOrder.orderToken, PaymentDocumentType.ORDER)

    private fun showLockRequest() {
        view?.tripStateSheet?.showTripBoltJammed(TripStateSheetView.BoltDirection.LOCK)
    }

    /**
     * Pending clears error state and keeps polling. Postponed and failed show the failure and
     * stop. Completed shows the card used, or a missing-receipt notice when name or mask is blank,
     * and stops. Any other type shows an unknown-status message and stops.
     */
    private fun onOrderCompletion(completion: AsyncProcessCompletion) {
        if (completion is AsyncProcessCompletionPending) {
            // Reset and wait
            pendingPaymentFailure = null
            view?.tripSheetListener?.showTripSummaryError(null)
        } else if (completion is AsyncProcessCompletionPostponed) {
            showPaymentFailure(completion.paymentFailureReason)
        } else if (completion is AsyncProcessCompleted) {
            view?.tripSheetListener?.showPaymentProcessing()
            val (cardName, _, _, cardMask1) = getCardPaymentMethod()
            if (cardName.isBlank() || cardMask1.isBlank()) {
                view?.tripSheetListener?.showPaymentReceiptMissing()
            } else {
                view?.tripSheetListener?.showPaymentMethod(cardName, cardMask1)
            }
            pendingPaymentFailure = null
            paymentPolling?.dispose()
        } else if (completion is AsyncProcessFailed) {
            showPaymentFailure(completion.paymentFailureReason)
        } else {
            Timber.w("checkOrderCompletion: unknown payment status %s", completion.javaClass.simpleName)
            showUnknownPaymentStatus()
            pendingPaymentFailure = null
            paymentPolling?.dispose()
        }
    }

    private fun showUnlockRequest() {
        view?.tripStateSheet?.showTripBoltJammed(TripStateSheetView.BoltDirection.UNLOCK)
    }

    /**
     * An error ends the poll stream, and the user sees the unknown-status message.
     */
    private fun onOrderError(e: Throwable) {
        Timber.w("checkOrderCompletion: %s", e.localizedMessage)
        showUnknownPaymentStatus()
    }

    private fun showLockAttempt() {
        view?.tripStateSheet?.showTripPhysicalDockJammed(TripStateSheetView.BoltDirection.LOCK)
    }

    private fun resumeTripRemote(location: UserLocation, tripId: String): SingleSource<Trip> {
        return bysykkelService.resumeTrip(tripId, location)
    }

    /**
     * Lowers both communication flags first so later renders are not blocked, then logs the
     * derived end state. It then shows either the cancel message or the successful end with start
     * and end stations.
     */
    private fun showEndedTrip(trip: Trip) {
        lockCommunicating.value = false
        unlockCommunicating.value = false

        // Get bike number, station info and show feedback (if needed)
        val endState = trip.currentEndState
        StatusLogger.logTripState(trip, "Current clientside derived end trip state is: $endState")
        when (endState) {
            Trip.EndState.ENDED_CANCELLED -> {
                val reason = cancelReason()
                view?.tripStateSheet?.showTripCancelled(reason)
            }
            else -> {
                // Damage types are loaded only when the trip has a bike id.
                val bikeId = trip.bikeId
                if (bikeId == null) {
                    Timber.w("Trip.vehicleId is null, can't fetch damage types")
                } else {
                    fetchDamageTypes(bikeId)
                }
                val startStation = stationRepository.getStation(trip.startStationId)
                val endStation = stationRepository.getStation(trip.endStationId)
                view?.tripStateSheet?.showTripEndedSuccessfully(startStation, endStation, trip)

                (trip.paymentDocument as? PostTripOrder)?.let {
                    // Only a PostTripOrder starts payment polling; any other payment document, or
                    // none, starts nothing.
                    startOrderPolling(it)
                }
            }
        }
    }

    /**
     * Returns true when a deep link was handled, and onResume then skips its own polling start.
     * Station-map and single-station links start polling themselves, while trip-history and
     * profile links open their screens without polling. A null link, or a link with a null
     * destination, returns false.
     */
    private fun handleNavigationRequest(link: DeepLink?): Boolean {
        val deepLink = link ?: return false

        when (deepLink.destination) {
            DeepLink.DeepLinkDestination.STATION_MAP -> {
                // Default view is station map...
                startPollingIfTripActive()
                return true
            }
            DeepLink.DeepLinkDestination.SINGLE_STATION_DETAIL -> {
                val stationId = deepLink.lastPathSegment
                view?.selectStation(stationId)
                startPollingIfTripActive()
                return true
            }
            DeepLink.DeepLinkDestination.TRIP_HISTORY -> {
                view?.openTripHistory()
                return true
            }
            DeepLink.DeepLinkDestination.PROFILE -> {
                view?.openProfileSubscreen(null)
                return true
            }
            null -> {}
        }
        return false
    }

    /**
     * Returns without drawing while a pause or end request is in flight. ACTIVE_JUST_STARTED shows
     * the price and pause options; ACTIVE also shows riding time with the metered cost. Other
     * states only hide the bottom sheet.
     */
    private fun showActiveTrip(trip: Trip) {
        val activeState = trip.currentActiveState
        StatusLogger.logTripState(trip, "Current clientside derived active trip state is: $activeState")
        if (lockCommunicating.value!!) {
            return
        }

        view?.tripStateSheet?.hideBottomSheet()
        view?.activeTripStateUIHolder?.let { banner: TopAppBannerView ->
            val store: DataModelStore = DataModelStore.instance

            when (activeState) {
                Trip.ActiveState.ACTIVE_JUST_STARTED -> {
                    val price = view?.context?.let {
                        TripCostFormatter.formatTripSummary(it, trip)
                    }.orEmpty()
                    banner.showEnjoyTripState(price, buildTripOptions(store))

                    applyBatteryCharge(trip, banner)
                    applyLiveUpdates(banner)
                }
                Trip.ActiveState.ACTIVE -> {
                    val formatTrip = formatTripSuffix(trip)
                    val rideDuration = "${formatRideDuration(trip.activeTripDurationSeconds)}$formatTrip"
                    val priceFormatted = view?.context?.let {
                        TripCostFormatter.formatTripSummary(it, trip)
                    }.orEmpty()

                    banner.showResumedState(rideDuration, priceFormatted, buildTripOptions(store))

                    applyBatteryCharge(trip, banner)
                    applyLiveUpdates(banner)
                }
                // NOP
                else -> {
                }
            }
        }
    }

    /**
     * Prefers the cause's message, which may be null, over the exception's own toString.
     */
    private fun errorMessageText(e: Throwable): String? {
        val cause = e.cause
        if (cause != null) {
            return cause.message
        }
        return e.toString()
    }

    /**
     * Shows the banner only when live updates are enabled; otherwise its visibility is left
     * unchanged.
     */
    private fun applyLiveUpdates(banner: TopAppBannerView) =
            when {
                liveUpdatesEnabled -> banner.show()
                else -> {
                }
            }

    /**
     * Passed to ErrorThresholdTracker as its callback. It shows an error screen only when the
     * current poll-failure translation has text; a null or empty translation shows nothing.
     */
    private fun showPollFailure() {
        val failureToPoll = Gestalt.current().form(view?.context, Gestalt.TranslationId.TRIP_ERROR_POLL_FAILURE)

        when {
            failureToPoll.isNullOrEmpty() -> {
            }
            else -> {
                view?.showErrorScreen(failureToPoll)
            }
        }
    }

    private fun showTalkingToVehicle() {
        val textToDisplay = Gestalt.current().form(view?.context, Gestalt.TranslationId.TALKING_TO_VEHICLE)
        view?.tripStateSheet?.showCommunicating(textToDisplay)
    }

    private fun showUnlockAttempt() {
        view?.tripStateSheet?.showTripPhysicalDockJammed(TripStateSheetView.BoltDirection.UNLOCK)
    }

    /**
     * true hides the offline label, false shows it.
     */
    private fun updateNetworkLabel(actionsEnabled: Boolean) {
        when {
            actionsEnabled -> {
                Timber.d("Network present. Hiding offline label.")
                view?.hideOfflineLabel()
            }
            else -> {
                Timber.d("No network. Showing offline label.")
                view?.showOfflineLabel()
            }
        }
    }

    /**
     * Lets pausing depend on position. A stale or inaccurate location gives false; otherwise the
     * result is true when no stations are returned for the location, or none of them is within
     * unlock bounds.
     */
    private fun isNearNoStations(): Boolean {
        val latestLocation = locationRepository.userLocationSubject.value!!
        if (!(latestLocation.isFresh && latestLocation.isAccurate)) {
            return false
        }

        // If any returned station is within unlock bounds, the result is false and the pause
        // button stays disabled.
        val sortedStations = stationRepository.getNearbyStations(3, latestLocation)
        if (sortedStations.isEmpty()) {
            return true
        }
        return !sortedStations.any { station: Station ->
            stationRepository.isWithinUnlockBounds(station)
        }
    }

    private fun showOrderCategory(category: String) {
        view?.hideTripSheet()
        view?.openProfileSubscreen(category)
    }

    /**
     * Shows the processing state, then a fixed unknown-status message, which is empty without a
     * context.
     */
    private fun showUnknownPaymentStatus() {
        view?.tripSheetListener?.showPaymentProcessing()
        val textToDisplay = view?.context?.getString(R.string.unknown_payment_status).orEmpty()
        view?.tripSheetListener?.showTripSummaryMessage(textToDisplay)
    }

    /**
     * The banner's battery level is set only when the trip reports a charge; otherwise the earlier
     * value stays.
     */
    private fun applyBatteryCharge(trip: Trip, banner: TopAppBannerView) {
        val originalRange = trip.vehicleBatteryCharge
        if (originalRange != null) {
            banner.setBatteryLevel(originalRange)
        }
    }

    /**
     * Only drops the view; subscriptions keep running until hideLoading.
     */
    override fun detachView() {
        view = null
    }

    /**
     * Tears down everything the presenter runs: the extra-time ticker, trip poll, one-shot
     * requests, payment poll, terminal fetch and auth subscription.
     */
    override fun hideLoading() {
        cancelExtraTimeCountdown()
        stopTripPolling()
        DisposableUtils.dispose(disposables)
        paymentPolling?.dispose()
        terminalTripFetch?.dispose()
        authErrorSubscription?.dispose()
    }

    //
    // View event handling
    //

    override fun setBannerVisible(visible: Boolean) {
        // true pauses at once; false shows the pre-pause info until the stored count reaches 3.
        // Example: count 0 shows the info and saves 1; after counts 0, 1 and 2, the next call
        // pauses.
        when (visible) {
            true -> pauseTrip()
            else -> {
                // The !! throws when the view or its count is null.
                val retry = view?.pauseTutorialViewings!!
                if (retry >= 3) {
                    pauseTrip()
                } else {
                    view?.showPrePauseInfo()
                    view?.savePauseTutorialViewings(retry + 1)
                }
            }
        }
    }

    /**
     * Only true has an effect: it asks the view to show the app-upgrade prompt.
     */
    override fun setProgressVisible(visible: Boolean) {
        when (visible) {
            true -> {
                Timber.d("Main: prompt app upgrade")
                view?.showAppUpgrade()
            }
            else -> {
            }
        }
    }

    /**
     * Ends the trip at remoteStationId, following the same flow as pauseTrip with
     * lockCommunicating raised but calling endTrip. Success caches the returned trip and logs the
     * end station to analytics when present. Failure shows a localized message for
     * ERR_NO_AVAILABLE_DOCKS and a generic one otherwise.
     */
    override fun showError(remoteStationId: String) {
        lockCommunicating.value = true
        showTalkingToVehicle()
        val location = locationRepository.userLocationSubject.value!!
        getPaymentSource()
                .flatMap { tripId -> endTripRemote(remoteStationId, location, tripId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Trip> {

                    override fun onSubscribe(d: Disposable) {
                        disposables = DisposableUtils.add(disposables, d)
                    }

                    override fun onSuccess(trip: Trip) {
                        Timber.d("Trip is ended virtually")
                        lockCommunicating.value = false
                        DataModelStore.instance.setCurrentTrip(trip)

                        trip.endStationId?.let { analytics.tripEndedInVirtualDock(it) }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "Could not end trip virtually.")
                        lockCommunicating.value = false

                        // Show a more helpful error if we're out of docks, otherwise show something generic
                        if (e is UipPlatformError &&
                                e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_NO_AVAILABLE_DOCKS) {
                            val errorString = e.getLocalizedErrorDescription(view?.context!!)
                            view?.showSnackbar(errorString)
                        } else {
                            view?.showMessageResource(R.string.something_went_wrong)
                        }

                        networkErrorRepository.reportError(e)
                    }
                })
    }

    /**
     * Only shows the trip sheet; no state changes.
     */
    override fun showTripEnded() {
        view?.tripStateSheet?.showBottomSheet()
    }

    /**
     * Sets the offline label from the login state, then restores or clears the extra-time panel
     * from the stored extra time. Finally it subscribes to auth errors.
     */
    override fun showTripStarted() {
        updateNetworkLabel(SessionState.isLoggedIn())
        val extraTime = DataModelStore.instance.lastKnownTripExtraTime
        when {
            extraTime != null -> showExtraTime(extraTime)
            else -> {
                // Clear panel
                view?.activeTripStateUIHolder?.hideExtraTime()
                view?.activeTripStateUIHolder?.setTitlesEnabled(true)
            }
        }
        subscribeAuthErrors()
    }

    /**
     * Returns the flag set by setRefreshing.
     */
    override fun isTripActive(): Boolean {
        return liveUpdatesEnabled
    }

    /**
     * Starts the per-second trip poll; further calls return at once while it runs. Each start
     * creates a new backoffPolicy with showPollFailure as its callback and runs the interval on
     * the io scheduler. It also asks the foreground service to start when a view context exists.
     */
    override fun showNoBikeAvailable() {
        if (!isPollingTripUpdates.compareAndSet(false, true)) {
            return
        }
        Timber.d("Trip updates polling initiated")
        // The tracker receives SUCCESS from onPolledTrip and FAILURE from both fetch error
        // handlers.
        backoffPolicy = ErrorThresholdTracker(4, 2) {
            showPollFailure()
        }
        // switchMap cancels a fetch still running when the next second ticks, so at most one poll
        // request is active.
        tripPolling = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .filter { onTick -> shouldPoll(onTick) }
                .switchMap { onTick -> fetchTripForPoll(onTick) }
                .subscribe(
                        { trip -> onPolledTrip(trip) },
                        { e -> onPollError(e) }
                )

        // Start foreground service
        view?.context?.let {
            TripForegroundService.startTripService(it)
        }
    }

    override fun setActionsEnabled(enabled: Boolean) {
        updateNetworkLabel(enabled)
    }

    /**
     * Returns the merged flag, which is true while either an unlock or a lock request is in
     * flight.
     */
    override fun observeNotificationsEnabled(): LiveData<Boolean> {
        return communicatingWithVehicle
    }

    /**
     * Start request at stationId, in four cases. An unknown station only ends the unlock state. A
     * station whose type has vehicle requests enabled goes to vehicle selection. Otherwise, when
     * logged in, the trip starts in the category and its result goes to onVehicleUnlocked or
     * onUnlockError. When logged out, a no-connection message is shown.
     */
    override fun showUnlockedBike(stationId: String?, category: VehicleCategory?) {
        val station = stationRepository.getStation(stationId)

        if (station == null) {
            view?.onUnlockCompleted()
            return
        }
        if (DataModelStore.instance.featureToggles.isRequestVehicleEnabled(station.type)) {
            view?.onUnlockCompleted()
            view?.showVehicleSelection(stationId, category)
        } else if (SessionState.isLoggedIn()) {
            view?.tripStateSheet?.showTripStarting(station)

            val location = locationRepository.userLocationSubject.value!!

            val d = bysykkelService
                    .startTripInCategory(stationId!!, category, location)
                    .subscribe(
                            { trip -> onVehicleUnlocked(category, trip) },
                            { e -> onUnlockError(e) }
                    )
            disposables = DisposableUtils.add(disposables, d)
        } else {
            // No network
            Timber.d("No network. Cannot request vehicle unlock.")
            view?.showMessageResource(R.string.reachability_no_connection)
        }
    }

    /**
     * Opens the screen where the user can act on the document. For orders, the last payment
     * failure decides: INVALID_AMOUNT and FRAUDULENT open support, and every other reason, or
     * none, opens "Orders". Invoices open "Invoices"; other documents do nothing.
     */
    override fun showPaymentDocument(paymentDocument: PaymentDocument) {
        if (paymentDocument is PostTripOrder) {
            when (pendingPaymentFailure) {
                PaymentFailureReason.INSUFFICIENT_FUNDS,
                PaymentFailureReason.PROCESSING_ERROR -> showOrderCategory("Orders")
                PaymentFailureReason.CARD_EXPIRED,
                PaymentFailureReason.CARD_BLACKLISTED,
                PaymentFailureReason.NO_PAYMENT_METHOD -> showOrderCategory("Orders")
                PaymentFailureReason.INVALID_AMOUNT,
                PaymentFailureReason.FRAUDULENT -> showIntercomSupport()
                else -> showOrderCategory("Orders")
            }
        } else if (paymentDocument is PostTripInvoice) {
            showOrderCategory("Invoices")
        }
    }

    override fun showBreakdownForm() {
    }

    /**
     * Handles any deep link first; if none was handled, it starts polling when a trip is cached.
     * It then syncs the push setting when no user is stored or the device setting differs from the
     * stored one.
     */
    override fun onResume(resumeData: MainResumeData) {
        if (!handleNavigationRequest(view?.deepLink)) {
            startPollingIfTripActive()
        }
        val notificationsEnabled = resumeData.areNotificationsEnabled
        val user = DataModelStore.instance.user
        if (user == null || notificationsEnabled != user.enabledPushNotifications) {
            updatePushNotifications(resumeData)
        }
    }

    /**
     * Turns live banner updates on or off; the value is read by applyLiveUpdates and isTripActive.
     */
    override fun setRefreshing(enabled: Boolean) {
        liveUpdatesEnabled = enabled
    }

    /**
     * Resume request, following the same flow as pauseTrip. It raises unlockCommunicating instead,
     * so showPausedTrip does not redraw meanwhile, and calls resumeTrip.
     */
    override fun showMap() {
        unlockCommunicating.value = true
        showTalkingToVehicle()
        val location = locationRepository.userLocationSubject.value!!
        getPaymentSource()
                .flatMap { tripId -> resumeTripRemote(location, tripId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Trip> {

                    override fun onSubscribe(d: Disposable) {
                        disposables = DisposableUtils.add(disposables, d)
                    }

                    override fun onSuccess(trip: Trip) {
                        Timber.d("Trip is resumed")
                        unlockCommunicating.value = false
                        DataModelStore.instance.setCurrentTrip(trip)
                        analytics.tripResumed(trip)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e, "Could not resume the trip.")
                        unlockCommunicating.value = false
                        view?.showMessageResource(R.string.error_could_not_resume_trip)
                        networkErrorRepository.reportError(e)
                    }
                })
    }

    /**
     * Attaches the view that UI calls go through until detachView.
     */
    override fun showScreen(view: MainView2) {
        this.view = view
    }

    /**
     * Shows the extra-time countdown when time remains. Example: 10 minutes gives a duration of
     * 600; with 300 remaining, the panel shows "05:00" with titles disabled, and a ticker fires up
     * to 300 times, recomputing the remaining time from the store each tick. Zero or less clears
     * the stored extra time and hides the panel.
     */
    override fun showExtraTime(extraTime: ExtraTime) {
        val duration = extraTime.durationInMinutes * 60L
        val remaining = remainingExtraSeconds(extraTime)

        when {
            remaining <= 0 -> {
                // No timer
                DataModelStore.instance.setExtraTime(null)
                view?.activeTripStateUIHolder?.hideExtraTime()
                view?.activeTripStateUIHolder?.setTitlesEnabled(true)

                Timber.d("ExtraTime remaining seconds is not positive: %d", remaining)
            }
            else -> {
                // Normal conditions
                if (remaining > duration) {
                    // Data is wrong - remaining time is larger than duration
                    Timber.w("Remaining ExtraTime is more than expected duration, remaining: %1\$d, duration: %2\$d", remaining, duration)
                }
                // Stops any older ticker, so only one countdown updates the panel.
                cancelExtraTimeCountdown()

                // Show timer
                view?.activeTripStateUIHolder?.showExtraTime()
                view?.activeTripStateUIHolder?.setExtraTime(formatSeconds(remaining))
                view?.activeTripStateUIHolder?.setTitlesEnabled(false)
                Timber.d("ExtraTime remaining seconds: %d", remaining)

                // take(remaining) limits the ticker to one tick per remaining second, so
                // onExtraTimeComplete runs about when the time runs out. The interval uses
                // RxJava's default computation scheduler, and results are handled on the main
                // thread.
                extraTimeTimer = Observable.interval(1, TimeUnit.SECONDS)
                        .take(remaining)
                        .map { onLong -> computeExtraTimeRemaining(onLong) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { r -> onExtraTimeTick(duration, r) },
                                { error -> onExtraTimeError(error) },
                                { onExtraTimeComplete() }
                        )
            }
        }
    }

    /**
     * A non-null trip id starts polling when a trip is cached; null stops polling.
     */
    override fun showMessage(tripId: String?) {
        Timber.d("onTripIdChanged: " + tripId)
        when {
            tripId != null -> {
                startPollingIfTripActive()
            }
            else -> {
                stopTripPolling()
            }
        }
    }

    /**
     * Sends a damage report only when both ids are present. It lists the keys of checked types
     * that have a non-empty key, plus the free text. Success shows a confirmation; failure shows a
     * generic error and reports it.
     */
    override fun showBreakageReport(
            tripId: String?,
            vehicleId: String?,
            breakageTypes: List<BrokenBikeBreakageType>,
            otherText: String?
    ) {

        when {
            tripId != null &&
                    vehicleId != null -> {
                // Get a list of checked reasons with a non-empty key only
                val listCheckedReasons = breakageTypes
                        .filter { type -> type.checked && type.key.isNotEmpty() }
                        .map { type -> type.key }

                // Sending the data to the server
                val d = bysykkelService
                        .reportBrokenBike(tripId, vehicleId, listCheckedReasons, otherText)
                        .subscribeWith(object : DisposableObserver<Boolean>() {

                            override fun onNext(result: Boolean) {
                                Timber.d("Vehicle damage is reported")
                                view?.showDamageReported()
                            }

                            override fun onError(e: Throwable) {
                                Timber.e("Could not report vehicle damage")
                                view?.showGenericError()
                                networkErrorRepository.reportError(e)
                            }

                            override fun onComplete() {}
                        })
                disposables = DisposableUtils.add(disposables, d)
            }
            else -> Timber.w("Cannot report broken bike, because tripId or vehicleId are null")
        }
    }

}
