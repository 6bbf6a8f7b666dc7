/*
 * Drives the vehicle selection and unlock screen. It loads the vehicles docked at the current
 * station, filters them by category and starts a trip when one is picked. An UnlockView is
 * attached and detached with the screen, and every UI call goes through the nullable view, so
 * results that arrive after detachView change nothing on screen. Both network requests need a
 * logged-in session and stationId set first, and they read the user's location from LocationState.
 * Their subscriptions are collected in one CompositeDisposable that onAction passes to
 * DisposableUtils.dispose, and their errors are shown, sent to analytics and passed to
 * AuthErrorReporter.
 */
package no.talrebex.bysykkel.unlock

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.support.ThrottledEventListener
import no.talrebex.bysykkel.util.describeError
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

class UnlockPresenter(
        private val analytics: Analytics,
        private val bysykkelService: TripRepository,
        private val locationRepository: LocationState,
        private val stationsRepository: StationRegistry,
        private val networkErrorRepository: AuthErrorReporter) : ThrottledEventListener {

    private var view: UnlockView? = null

    /**
     * Setting the id also looks up the matching Station in StationRegistry, so the id and the
     * station stay paired; a null id is passed to getStation unchanged.
     */
    var stationId: String? = null
        set(value) {
            field = value
            station = stationsRepository.getStation(value)
        }

    private var station: Station? = null

    var vehicleCategory: VehicleCategory? = null

    /**
     * After each request this is replaced by whatever DisposableUtils.add returns, which is why it
     * is a var.
     */
    private var disposables = CompositeDisposable()

    fun attachView(view: UnlockView) {
        this.view = view
    }

    fun detachView() {
        this.view = null
    }

    override fun onAction() {
        DisposableUtils.dispose(disposables)
    }

    override fun onDismiss() {
        analytics.trackEvent("Trip", "Select bike cancelled")
        view?.closeScreen()
    }

    /**
     * Regaining connectivity reloads the vehicle list, while losing it only shows the warning and
     * leaves the current list in place.
     */
    fun onConnectivityChanged(isConnected: Boolean) {
        if (isConnected) {
            updateAvailableVehicles()
        } else {
            view?.showOfflineWarning()
        }
    }

    /**
     * Starts a trip for the picked vehicle at stationId. Without a session it stops with the
     * offline warning, and without a station id it stops with an error that has details only for
     * superpowers users.
     */
    fun unlockVehicle(vehicle: VehicleWithAvailability) {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot request vehicle unlock.")
            view?.showOfflineWarning()
            return
        }

        if (stationId == null) {
            Timber.w("Station id is null")

            if (DataModelStore.getInstance().hasSuperpowers()) {
                view?.showError ("Superpowers: station id is null")
            } else {
                view?.showGeneralError()
            }

            return
        }

        analytics.trackEvent("Trip", "Select bike picked")
        showProgress()

        val userLocation = locationRepository.userLocationSubject.value !!
        // On success the trip becomes the store's current trip and the screen closes; on failure
        // the list is restored, the error is shown and the list is reloaded.
        disposables = DisposableUtils.add(disposables, bysykkelService.startTrip(stationId!!, vehicle.id, userLocation)
                .subscribeWith(object : DisposableObserver<Trip>() {
                    override fun onNext(trip: Trip) {
                        // Expiry is logged only when the vehicle's category is known.
                        if (vehicle.category != null) {
                            trip.logExpiryTime(vehicle.category)
                        }
                        DataModelStore.getInstance().setCurrentTrip(trip)
                        view?.dismissDialog()
                        view?.showTripStarting(stationsRepository.getStation(stationId))
                        view?.closeScreen()
                    }

                    override fun onError(e: Throwable) {
                        Timber.e("An error occurred while unlocking bike: " + e)
                        hideProgress()
                        view?.showVehiclesList()
                        logUnlockError(e)
                        displayError(e)
                        // updateAvailableVehicles calls showProgress again, which hides and clears
                        // the list shown just above until fresh availability arrives.
                        updateAvailableVehicles()
                        networkErrorRepository.reportError(e)
                    }

                    override fun onComplete() {}
                }))
    }

    /**
     * Loads the station's vehicles and shows only those that match vehicleCategory; with no
     * station id it shows the invalid-dockgroup platform error instead.
     */
    fun updateAvailableVehicles() {
        if (!SessionState.isLoggedIn()) {
            Timber.d("No network. Cannot update available vehicles.")
            view?.showOfflineWarning()
            return
        }

        if (stationId == null) {
            displayError(UipPlatformError(UipPlatformError.ServerErrorCode.ERR_INVALID_DOCKGROUP))
            return
        }

        showProgress()

        val userLocation = locationRepository.userLocationSubject.value!!
        disposables = DisposableUtils.add(disposables, bysykkelService.getAvailableVehicles(stationId!!, userLocation)
                .subscribeWith(object : DisposableObserver<List<VehicleWithAvailability>>() {
                    // For example, with a category selected and three vehicles returned, of which
                    // two match, only those two reach the view, together with the category.
                    override fun onNext(vehicles: List<VehicleWithAvailability>) {
                        // Without a selected category every vehicle is shown
                        val selected = vehicles.filter { vehicleCategory == null || it.category == vehicleCategory }

                        hideProgress()
                        view?.updateVehiclesWithAvailability(selected, vehicleCategory)
                        view?.showVehiclesList()

                        analytics.trackEvent("Trip", "Select bike seen")
                    }

                    override fun onError(e: Throwable) {
                        Timber.w("An error occurred while fetching available bikes: " + e)
                        hideProgress()
                        // Unlike a failed unlock, a failed load leaves the list hidden and starts
                        // no new request.
                        view?.hideVehiclesList()
                        logUnlockError(e)
                        displayError(e)
                        networkErrorRepository.reportError(e)
                    }

                    override fun onComplete() {}
                }))
    }

    private fun displayError(e: Throwable) {
        view?.showError(errorMessage(e))
    }

    /**
     * Starts from describeError with the view's context, or from an empty string when there is no
     * view or context. For superpowers users it appends a new line with "Superpowers: " and the
     * platform error's toString, or else the exception message; a plain exception with message
     * "timeout" adds "Superpowers: timeout".
     */
    private fun errorMessage(e: Throwable): String {
        var errorMessage = view?.getContext()?.let { e.describeError(it) } ?: ""
        // Users with superpowers also see the raw error details
        if (DataModelStore.getInstance().hasSuperpowers()) {
            errorMessage += "\nSuperpowers: " + if (e is UipPlatformError) e.toString() else e.message
        }
        return errorMessage
    }

    private fun hideProgress() {
        view?.hideProgressBar()
        view?.hideProgressIndicator()
    }

    /**
     * Each server error code becomes its own analytics action, while all other errors share one
     * generic action.
     */
    private fun logUnlockError(e: Throwable) {
        if (e is UipPlatformError) {
            analytics.trackEvent("Unlock", e.serverErrorCode.toString())
        } else {
            analytics.trackEvent("Unlock", "Unlock error - Unknown error")
        }
    }

    /**
     * Hides and clears the old list so that no stale vehicles stay visible while a request runs.
     */
    private fun showProgress() {
        view?.showProgressSpinner()
        view?.hideVehiclesList()
        view?.clearVehicles()
    }
}
