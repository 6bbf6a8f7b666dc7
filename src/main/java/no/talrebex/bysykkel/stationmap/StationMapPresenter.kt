/*
 * Presenter behind the stations map, driven by lifecycle and map callbacks from its
 * StationMapController. onViewReady subscribes to station and auth-error changes. onStart starts
 * location and availability streams, which onStop clears. onMapInitialized marks the map ready,
 * and drawStations and the polygon draws need that before they draw. Changes to the selection, the
 * zoom band, the riding state or the station ids redraw all markers at once, and account issues
 * and the opening-hours banner reach the view as LiveData.
 */
package no.talrebex.bysykkel.stationmap

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.plugins.annotation.Annotation
import com.mapbox.mapboxsdk.plugins.annotation.Circle
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.ui.views.TopBanner

/**
 * Presenter of the stations map: draws the stations as markers (small circles when zoomed out,
 * labelled symbols when zoomed in, a selected symbol for the chosen station), follows the user's
 * location once permission is given, and draws the optional debug polygons.
 */
class StationMapPresenter(
    private val repository: TripRepository,
    private val authErrorReporter: AuthErrorReporter,
    private val locationState: LocationState,
    private val stationRegistry: StationRegistry
) : StationsMapView {

    /**
     * DEFAULT_ZOOM is the starting zoom; LARGE_MARKER_ZOOM is the threshold at or above which
     * unselected stations are drawn as symbols instead of circles.
     */
    companion object {
        private const val DEFAULT_ZOOM = 13.0
        private const val LARGE_MARKER_ZOOM = 14.0
        /**
         * Passed as the duration to moveCamera when a station is selected; the first camera move
         * in onMapInitialized passes 0 instead.
         */
        private const val CAMERA_ANIMATION_MS = 300
        private const val SMALL_MARKER_RADIUS = 6f
        private const val SMALL_MARKER_STROKE_WIDTH = 2f
        private const val POLYGON_OPACITY = 0.2f
        /**
         * Seconds between availability requests once onStart has begun polling.
         */
        private const val AVAILABILITY_UPDATE_SECONDS = 30L
    }

    /**
     * Every use of the view is null-safe or returns early, so calls made after detachView are
     * ignored.
     */
    private var view: StationMapController? = null
    /**
     * Subscriptions made in onViewReady; only detachView clears them.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds both onStart streams, the location updates and the availability polling; cleared in
     * onStop and in detachView.
     */
    private val locationDisposables = CompositeDisposable()

    /**
     * Read only in onViewReady, so setPreviewMode must be called before it to take effect.
     */
    private var previewMode = true
    /**
     * Set in onMapInitialized and reset in detachView; drawStations and the two polygon draws do
     * nothing while it is false.
     */
    private var mapReady = false
    /**
     * Last zoom level seen; compared with LARGE_MARKER_ZOOM both to pick the marker type and to
     * detect band crossings.
     */
    private var zoomLevel = DEFAULT_ZOOM
    /**
     * remoteId of the selected station, or null; it is drawn as the selected symbol and cleared
     * when the bottom sheet is hidden.
     */
    private var selectedStationId: String? = null
    private var riding = false
    private var loggedIn = false
    private var locationTracking = false
    /**
     * Starts unknown and is replaced by each value from userLocationSubject; passed on to the
     * diagnostics view.
     */
    private var userLocation: UserLocation = UnknownUserLocation

    /**
     * The set methods below only store these flags, while the on...Changed methods also redraw.
     */
    private var showStationPolygons = false
    private var showCityLimitsPolygon = false
    private var showUnlockDiagnostics = false

    /**
     * Starts false and becomes true only when an auth error arrives while the user is logged in;
     * updateBanner resets it on logout.
     */
    private val accountIssues = MutableLiveData(false)
    /**
     * Null hides the banner; it is set to OUTSIDE_OPENING_HOURS while OpeningHoursHolder reports
     * the system closed.
     */
    private val bannerMessage = MutableLiveData<TopBanner.AlertVariant?>(null)

    override val userHasAccountIssues: LiveData<Boolean>
        get() = accountIssues

    override val topBannerMessage: LiveData<TopBanner.AlertVariant?>
        get() = bannerMessage

    override fun setPreviewMode(enabled: Boolean) {
        previewMode = enabled
    }

    override fun attachView(mapController: StationMapController) {
        view = mapController
    }

    override fun detachView() {
        // Clearing both groups ends every stream before the view is dropped, and resetting
        // mapReady means nothing draws again until the next onMapInitialized.
        disposables.clear()
        locationDisposables.clear()
        mapReady = false
        view = null
    }

    override fun onViewReady() {
        // Does nothing until attachView has run.
        val view = view ?: return
        if (previewMode) {
            view.hideLoadingIndicator()
            view.hideStationsListButton()
        } else {
            view.showNoStations()
            view.showMapError()
        }
        view.setLocationVisible(previewMode)
        // Any change in station ids redraws all markers on the main thread; drawStations itself
        // still waits for the map to be ready.
        disposables.add(
            stationRegistry.stationIdsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { drawStations() }
        )
        // An auth error raises account issues only while logged in; when logged out, the value
        // written is false.
        disposables.add(
            authErrorReporter.authErrorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { accountIssues.value = loggedIn }
        )
        // Sets the initial banner and account flag from the current opening hours and login state.
        updateBanner()
    }

    override fun onStart() {
        // Both streams go into locationDisposables, so onStop ends them together. A failed
        // availability request becomes an empty stream, so one error does not stop the polling
        // from continuing on the next tick.
        locationDisposables.add(
            locationState.userLocationSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { location ->
                    userLocation = location
                    // Refreshes the diagnostics panel with the new location whenever it is shown.
                    showDiagnostics()
                }
        )
        // Availability is fetched at once and then at intervals while the map is shown.
        locationDisposables.add(
            io.reactivex.Observable.interval(0, AVAILABILITY_UPDATE_SECONDS, java.util.concurrent.TimeUnit.SECONDS)
                .flatMap { repository.getStationAvailabilityUpdates(DataModelStore.instance.hasSuperpowers()).onErrorResumeNext(io.reactivex.Observable.empty()) }
                .subscribe { stationRegistry.applyStationUpdates(it) }
        )
    }

    /**
     * Only the onStart streams stop here; the station and auth subscriptions from onViewReady stay
     * until detachView.
     */
    override fun onStop() {
        locationDisposables.clear()
    }

    override fun onMapInitialized(zoomLevel: Double) {
        val view = view ?: return
        // Must be set before the draws below, which return early without it.
        mapReady = true
        this.zoomLevel = zoomLevel
        // Jumps to the map centre held by DataModelStore without animation, because the duration
        // is 0.
        view.moveCamera(CameraUpdateFactory.newLatLngZoom(DataModelStore.instance.getMapCenter(), DEFAULT_ZOOM), 0)
        drawStations()
        drawCityLimits()
        drawStationPolygons()
        if (!hasLocationPermission()) {
            requestLocationPermission()
        }
    }

    override fun onCameraIdle(zoomLevel: Double) {
        // Redraws only when the zoom crosses LARGE_MARKER_ZOOM in either direction; for example,
        // 13.5 to 14.2 redraws, but 14.2 to 15.0 does not.
        val crossedThreshold = (zoomLevel >= LARGE_MARKER_ZOOM) != (this.zoomLevel >= LARGE_MARKER_ZOOM)
        this.zoomLevel = zoomLevel
        if (crossedThreshold) {
            drawStations()
        }
    }

    // Location

    override fun onLocationComponentActivated() {
        // With this set, the centre button goes back to tracking mode instead of taking the
        // permission-granted path.
        locationTracking = true
        view?.animateCamera(CameraMode.TRACKING, RenderMode.COMPASS, null)
    }

    override fun isLocationTrackingActive(): Boolean = locationTracking

    override fun onCenterOnUserLocationClicked() {
        // Three cases: with permission and active tracking, the camera returns to tracking; with
        // permission but no tracking, the call goes through onLocationPermissionGranted; without
        // permission, it asks for it.
        if (hasLocationPermission() && locationTracking) {
            view?.animateCamera(CameraMode.TRACKING, RenderMode.COMPASS, null)
        } else if (hasLocationPermission()) {
            onLocationPermissionGranted()
        } else {
            requestLocationPermission()
        }
    }

    /**
     * A loading request is handled the same way as a tap on the centre button.
     */
    override fun onLoadingRequested() {
        onCenterOnUserLocationClicked()
    }

    override fun onLocationPermissionGranted() {
        // Activates the location component once the style is loaded.
        view?.clearMarkers()
    }

    override fun onLocationPermissionDenied() {
        view?.hideDialogs()
    }

    /**
     * Result of the runtime permission request.
     */
    override fun onActivityResult(granted: Boolean) {
        // Ignored when no view is attached, because the rationale check needs the view.
        val view = view ?: return
        when {
            granted -> onLocationPermissionGranted()
            // Denied without a rationale to show: the user chose not to be asked again.
            !view.shouldShowLocationRationale() -> view.setMapEnabled(false)
            else -> view.hideDialogs()
        }
    }

    override fun onLocationSettingsAccepted() {
        onLocationPermissionGranted()
    }

    override fun onLocationSettingsDenied() {
        // Clearing the flag means the next centre-button tap takes the permission-granted path
        // again.
        locationTracking = false
        view?.disableLocationComponent()
        view?.hideDialogs()
    }

    override fun onSuccess(result: LocationEngineResult) {
        // Results that carry no location are ignored.
        val location = result.lastLocation ?: return
        // The location goes to LocationState, whose subject feeds userLocation while started, and
        // to StationRegistry.
        locationState.setUserLocation(UserLocation.from(location))
        stationRegistry.updateLocation(location)
    }

    /**
     * Failures are only logged; the tracking state is left unchanged.
     */
    override fun onFailure(exception: Exception) {
        timber.log.Timber.w(exception, "Location update failed")
    }

    override fun onMapDragStarted() {
        // The user moves the map: stop the camera from following the user.
        if (locationTracking) {
            view?.clearRoute()
        }
    }

    override fun onMapDragEnded() {
        timber.log.Timber.d("Map drag ended at zoom $zoomLevel")
    }

    private fun hasLocationPermission(): Boolean {
        // Without an attached view there is no context, so permission counts as not granted.
        val context = view?.getViewContext() ?: return false
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermission() {
        val view = view ?: return
        if (view.shouldShowLocationRationale()) {
            view.hideClusters()
        } else {
            view.showTripEnded()
        }
    }

    // Stations

    override fun onStationSelected(stationId: String) {
        // Ids that the registry does not know are ignored.
        val station = stationRegistry.getStation(stationId) ?: return
        selectStation(station)
    }

    /**
     * Symbol clicks and circle clicks both find the station by the marker's position.
     */
    override fun onSymbolClicked(symbol: Symbol): Boolean = onMarkerClicked(symbol.latLng)

    override fun onCircleClicked(circle: Circle): Boolean = onMarkerClicked(circle.latLng)

    // StationsMapFragment registers its own symbol and circle click listeners; nothing registers this one.
    override fun onAnnotationClick(annotation: Annotation<Point>): Boolean = false

    private fun onMarkerClicked(latLng: com.mapbox.mapboxsdk.geometry.LatLng): Boolean {
        // Returns false when no station is at that position, so the click is not consumed.
        val station = stationRegistry.findStationAt(latLng) ?: return false
        selectStation(station)
        return true
    }

    private fun selectStation(station: Station) {
        val view = view ?: return
        // The id is stored before drawStations so that this station is drawn as the selected
        // symbol.
        selectedStationId = station.remoteId
        drawStations()
        view.showStationDetails(station)
        view.showTripResumed()
        // Animates over CAMERA_ANIMATION_MS to the station centre and keeps the current zoom.
        view.moveCamera(CameraUpdateFactory.newLatLng(station.center.asLatLng()), CAMERA_ANIMATION_MS)
        showDiagnostics()
    }

    override fun onStationsListClicked() {
        view?.openStationsList()
    }

    override fun onBottomSheetSlide(bottomSheetHeight: Int, slideOffset: Float) {
        timber.log.Timber.d("Station sheet at $slideOffset of $bottomSheetHeight px")
    }

    override fun onBottomSheetStateChanged(newState: Int, bottomSheetHeight: Int) {
        // Hiding the sheet clears the selection and redraws; while nothing is selected, hidden
        // events do nothing.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && selectedStationId != null) {
            selectedStationId = null
            drawStations()
            view?.hideRoute()
        }
    }

    /**
     * Draws every station again: small circles below LARGE_MARKER_ZOOM, labelled symbols above,
     * and the selected station always as a selected symbol.
     */
    private fun drawStations() {
        val view = view ?: return
        // Needs both an attached view and a ready map.
        if (!mapReady) return
        view.showTripSummary()
        val circles = mutableListOf<CircleOptions>()
        val symbols = mutableListOf<SymbolOptions>()
        for (station in stationRegistry.stations) {
            // The selected station wins at any zoom, and only then does zoom decide; for example,
            // an unselected station is SMALL at zoom 13 and LARGE at zoom 14.
            val markerType = when {
                station.remoteId == selectedStationId -> MarkerType.SELECTED
                zoomLevel >= LARGE_MARKER_ZOOM -> MarkerType.LARGE
                else -> MarkerType.SMALL
            }
            val data = StationMarkerData.fromStation(markerType, station, riding)
            if (markerType == MarkerType.SMALL) {
                val info = MarkerStyles.getSmallMarkerInfo(data)
                // A stroke colour id of 0 means no stroke: the stroke then takes the fill colour
                // and has width 0.
                val hasStroke = info.strokeColorResId != 0
                circles += CircleOptions()
                    .withLatLng(data.latLng)
                    .withCircleRadius(SMALL_MARKER_RADIUS)
                    .withCircleColor(colorHex(view, info.fillColorResId))
                    .withCircleStrokeColor(colorHex(view, if (hasStroke) info.strokeColorResId else info.fillColorResId))
                    .withCircleStrokeWidth(if (hasStroke) SMALL_MARKER_STROKE_WIDTH else 0f)
            } else {
                symbols += SymbolOptions()
                    .withLatLng(data.latLng)
                    .withIconImage(view.getMarkerTitle(data))
                    .withTextField(data.text)
                    .withSymbolSortKey(if (markerType == MarkerType.SELECTED) 1f else 0f)
            }
        }
        // Both lists go to the view on every call, even when one of them is empty.
        view.updateMarkers(circles)
        view.showStationIcons(symbols)
    }

    /**
     * Masks off the alpha byte and formats the rest as six hex digits; for example, 0xFF3366CC
     * becomes #3366CC.
     */
    private fun colorHex(view: StationMapController, colorResId: Int): String =
        String.format("#%06X", 0xFFFFFF and view.getZoomPadding(colorResId))

    // Trip, session and opening hours

    override fun onActiveTripChanged(hasTrip: Boolean) {
        // Redraws only when the riding state actually changes.
        if (riding != hasTrip) {
            riding = hasTrip
            drawStations()
        }
    }

    override fun onTripStatusChanged(tripStatus: Trip.TripStatus?) {
        // A trip that starts closes the station sheet.
        if (tripStatus != null && selectedStationId != null) {
            view?.updateTripStatus()
        }
    }

    override fun onLoggedInChanged(loggedIn: Boolean) {
        // Stored for the auth-error subscription before the banner and account flag are refreshed.
        this.loggedIn = loggedIn
        updateBanner()
    }

    override fun onOpeningHoursChanged(open: Boolean) {
        updateBanner()
    }

    private fun updateBanner() {
        // The banner shows only while the system is closed, and being logged out also clears any
        // account-issue flag.
        bannerMessage.value = if (OpeningHoursHolder.isOpen) null else TopBanner.AlertVariant.OUTSIDE_OPENING_HOURS
        if (!loggedIn) accountIssues.value = false
    }

    // The map never sends these prompt callbacks.
    override fun onAction() {}

    override fun onDismiss() {}

    // Debug layers

    override fun setShowStationPolygons(enabled: Boolean) {
        // Stores the flag without redrawing; it takes effect at the next draw, such as the one in
        // onMapInitialized.
        showStationPolygons = enabled
    }

    override fun setShowCityLimitsPolygon(enabled: Boolean) {
        showCityLimitsPolygon = enabled
    }

    override fun setShowUnlockDiagnostics(enabled: Boolean) {
        showUnlockDiagnostics = enabled
    }

    override fun onShowStationPolygonsChanged(enabled: Boolean) {
        showStationPolygons = enabled
        drawStationPolygons()
    }

    override fun onShowCityLimitsPolygonChanged(enabled: Boolean) {
        showCityLimitsPolygon = enabled
        drawCityLimits()
    }

    override fun onShowUnlockDiagnosticsChanged(enabled: Boolean) {
        showUnlockDiagnostics = enabled
        showDiagnostics()
    }

    private fun drawStationPolygons() {
        val view = view ?: return
        if (!mapReady) return
        view.enableLocationTracking()
        // Only stations with non-empty unlockBounds get a fill, each in the primary colour at
        // POLYGON_OPACITY, that is 20 percent.
        if (showStationPolygons) {
            view.showClusters(stationRegistry.stations
                .filter { it.unlockBounds.isNotEmpty() }
                .map { station ->
                    FillOptions()
                        .withLatLngs(listOf(station.unlockBounds.map { it.asLatLng() }))
                        .withFillColor(colorHex(view, no.talrebex.bysykkel.skrova.production.R.color.primary))
                        .withFillOpacity(POLYGON_OPACITY)
                })
        }
    }

    private fun drawCityLimits() {
        val view = view ?: return
        if (!mapReady) return
        view.suspendLocationTracking()
        val polygon = DataModelStore.instance.getSystemPolygon()
        // Drawn only when the flag is on and DataModelStore returns a non-empty polygon.
        if (showCityLimitsPolygon && polygon.isNotEmpty()) {
            view.addSymbol(
                FillOptions()
                    .withLatLngs(listOf(polygon))
                    .withFillColor(colorHex(view, no.talrebex.bysykkel.skrova.production.R.color.primary))
                    .withFillOpacity(POLYGON_OPACITY)
            )
        }
    }

    private fun showDiagnostics() {
        val view = view ?: return
        // When diagnostics are off or no station is selected, the else branch runs.
        val station = stationRegistry.getStation(selectedStationId)
        if (showUnlockDiagnostics && station != null) {
            // Passes whether StationRegistry finds the station within its unlock bounds, together
            // with the location and the riding state.
            view.showStationInfo(station, userLocation, stationRegistry.isWithinUnlockBounds(station), riding)
        } else {
            view.hideRoute()
        }
    }
}
