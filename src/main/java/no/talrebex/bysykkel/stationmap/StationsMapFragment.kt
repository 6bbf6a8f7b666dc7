/*
 * Shows the bike station map and acts as the view for an injected presenter. The presenter decides
 * what to show, and the fragment turns its calls into Mapbox annotations, camera moves,
 * bottom-sheet states, screen navigation and location requests. Setup happens in stages: onAttach
 * injects the presenter, onViewCreated binds views and registers launchers, the providers receiver
 * and LiveData observers, and then the map loads asynchronously until onStyleLoaded builds the
 * fill, symbol and circle managers. Until then the manager fields are null, so drawing calls made
 * through them do nothing. Created circles and symbols are indexed by position in markersByLatLng
 * so that later updates can change them in place, and onDestroyView tears all of this down in a
 * fixed order.
 */
package no.talrebex.bysykkel.stationmap

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Annotation as a
import com.mapbox.mapboxsdk.plugins.annotation.Circle as c_2
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager as e_2
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions as f_2
import com.mapbox.mapboxsdk.plugins.annotation.Fill as j_2
import com.mapbox.mapboxsdk.plugins.annotation.FillManager as l_2
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions as m
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleClickListener as q
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener as r
import com.mapbox.mapboxsdk.plugins.annotation.Symbol as t
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager as v
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions as w

import javax.inject.Inject

import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.binding.MapMarkerLargeBinding
import no.talrebex.bysykkel.binding.MapMarkerSelectedBinding
import no.talrebex.bysykkel.di.PaymentSubcomponent
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.base.BaseFragment
import no.talrebex.bysykkel.stations.map.StationSelectionListener
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment
import no.talrebex.bysykkel.stationdetails.UnlockabilityEvaluator
import no.talrebex.bysykkel.stationlist.StationListFragment2
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.location.LocationConsentActivity
import no.talrebex.bysykkel.ui.location.LocationConsentType
import no.talrebex.bysykkel.ui.main.MainView2
import no.talrebex.bysykkel.ui.views.DraggableMapView
import no.talrebex.bysykkel.ui.views.MapDragListener
import no.talrebex.bysykkel.util.GeoHelper
import no.talrebex.bysykkel.ui.views.TopBanner

/**
 * Implements StationMapController so the presenter can drive it after attachView(this),
 * MapDragListener to forward map drags, and MarkerIconCache.MarkerIconGenerator so the icon cache
 * can ask it to render marker bitmaps from layouts.
 */
class StationsMapFragment :
	BaseFragment(), StationMapController, OnMapReadyCallback, MapDragListener, MarkerIconCache.MarkerIconGenerator,
	StationSelectionListener {

	companion object {
		private const val ARG_IS_IN_PREVIEW_MODE = "ARG_IS_IN_PREVIEW_MODE"
		private const val OPEN_STATIONS_LIST_TAG = "StationsList"
		/**
		 * Request code passed to startResolutionForResult; onActivityResult matches it to send the
		 * settings result to the presenter.
		 */
		private const val LOCATION_SETTINGS_REQUEST_CODE = 7
		/**
		 * Preference file and keys that restoreMapSettings reads and preferencesListener watches;
		 * each key reads as false when it is absent.
		 */
		private const val PREFERENCES_NAME = "bysykkel_preferences"
		private const val SHOW_STATION_POLYGONS = "showStationPolygons"
		private const val SHOW_CITY_LIMITS_POLYGON = "showCityLimitsPolygon"
		private const val SHOW_UNLOCK_DIAGNOSTICS = "showUnlockDiagnostics"

		private fun createArguments(isInPreviewMode: Boolean): Bundle {
			return Bundle().apply {
				putBoolean(ARG_IS_IN_PREVIEW_MODE, isInPreviewMode)
			}
		}

		/**
		 * The flag goes into the arguments Bundle rather than a constructor, so it survives when
		 * the system recreates the fragment; onCreateView reads it back.
		 */
		fun newInstance(isInPreviewMode: Boolean): StationsMapFragment {
			return StationsMapFragment()
				.apply {
					arguments = createArguments(isInPreviewMode)
				}
		}
	}

	private lateinit var accountButton: ImageView
	private lateinit var accountNotificationDot: ImageView
	private lateinit var centerOnMyLocationButton: ImageView
	private lateinit var stationsListButton: ImageView
	private lateinit var myLocationToStationsListDivider: View
	private lateinit var unlockDiagnosticsBox: TextView

	private lateinit var topBanner: TopBanner
	private lateinit var mapView: DraggableMapView
	/**
	 * Replaced on every startLocationUpdates call and stays null until the location component is
	 * first activated.
	 */
	private var locationClient: com.mapbox.android.core.location.LocationEngine? = null
	private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
	private lateinit var locationPermissionRationaleLauncher: ActivityResultLauncher<Intent>
	private var mainView: MainView2? = null
	private lateinit var markerCache: MarkerIconCache
	private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
	/**
	 * Held so that onDestroyView can remove it from bottomSheetBehavior.
	 */
	private var bottomSheetCallback: BottomSheetCallback? = null

	@Inject
	lateinit var presenter: StationsMapView
	@Inject
	lateinit var analytics: Analytics

	/**
	 * Built in onAttach; injecting from it fills presenter and analytics.
	 */
	lateinit var stationsComponent: PaymentSubcomponent

	/**
	 * Set in onMapReady, while the managers and style below are set only once the style has
	 * loaded, so all of them are null before that.
	 */
	private var mapboxMap: MapboxMap? = null
	private var circleManager: e_2? = null
	private var symbolManager: v? = null
	private var fillManager: l_2? = null
	private var style: Style? = null

	/**
	 * The single fill created by addSymbol, kept so suspendLocationTracking can delete it.
	 */
	private var activeFill: j_2? = null
	/**
	 * Circles and symbols created by this fragment, keyed by position, so showMarkers,
	 * showFeatures and moveToLocation can find the existing entry for a station's LatLng. A later
	 * entry at the same LatLng replaces the earlier one in this map.
	 */
	private val markersByLatLng = mutableMapOf<LatLng, a<Point>>()
	/**
	 * Fills created by showClusters; enableLocationTracking and clearFills delete them as a group.
	 */
	private val pendingFills = mutableListOf<j_2>()

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Injection has to happen here, before onCreateView, because onCreateView already calls
		// the presenter. mainView is null when the host is not a MainView2, and every navigation
		// call that goes through it then does nothing.
		stationsComponent = (context.applicationContext as App).serviceComponent.paymentSubcomponentFactory().create()
		stationsComponent.inject(this)
		mainView = context as? MainView2
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// A missing key defaults to preview mode, and when there is no arguments bundle at all,
		// setPreviewMode is not called.
		arguments?.getBoolean(ARG_IS_IN_PREVIEW_MODE, true)?.let { presenter.setPreviewMode(it) }
		return inflater.inflate(R.layout.fragment_map_new, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The presenter gets this view before any of the lifecycle or LiveData callbacks below can
		// reach it.
		presenter.attachView(this)
		bindViews(view)
		// The presenter itself receives the permission result.
		requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), presenter)
		// Handles the result from LocationConsentActivity: RESULT_OK counts as granted, and any
		// other code, including a cancel, counts as denied.
		locationPermissionRationaleLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
			if (it.resultCode == Activity.RESULT_OK) {
				presenter.onLocationPermissionGranted()
			} else {
				presenter.onLocationPermissionDenied()
			}
		}

		// Unregistered in onDestroyView; locationReceiver reacts when location providers are
		// switched on or off.
		requireContext().registerReceiver(locationReceiver, IntentFilter().also {
			it.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
		})
		// MapView needs onCreate before getMapAsync, and onMapReady then runs once the map is
		// available.
		mapView.onCreate(savedInstanceState)
		mapView.setMapDraggedCallback(this)
		mapView.getMapAsync(this)
		// markerCache calls back into createSelectedIcon and createLargeIcon, which use
		// requireContext and so only work while the fragment is attached.
		markerCache = MarkerIconCache(this)

		// Saved flags reach the presenter before onViewReady runs.
		restoreMapSettings()
		centerOnMyLocationButton.setOnClickListener {
			presenter.onCenterOnUserLocationClicked()
		}
		presenter.onViewReady()

		// Observe app state
		OpeningHoursHolder.insideOpeningHoursLive2.observe(viewLifecycleOwner) { state ->
			presenter.onOpeningHoursChanged(state)
		}
		SessionState.loggedInLiveData.observe(viewLifecycleOwner) { isLoggedIn ->
			presenter.onLoggedInChanged(isLoggedIn)
		}
		// True shows the account notification dot; false calls hideStationInfo, which hides that
		// same dot.
		presenter.userHasAccountIssues.observe(viewLifecycleOwner) { hasAccountIssues ->
			if (hasAccountIssues) showAccountNotificationDot() else hideStationInfo()
		}
		presenter.topBannerMessage.observe(viewLifecycleOwner) { banner ->
			showBannerState(banner)
		}

		// Observe state stored via ActiveTripHolder
		ActiveTripHolder.hasTrip.observe(viewLifecycleOwner) { trip ->
			presenter.onActiveTripChanged(trip)
		}
		ActiveTripHolder.tripStatus.observe(viewLifecycleOwner) { state ->
			presenter.onTripStatusChanged(state)
		}
	}

	/**
	 * A null variant hides the banner; any other variant is shown.
	 */
	private fun showBannerState(banner: TopBanner.AlertVariant?) {
		if (banner == null) {
			hideTopBanner()
		} else {
			topBanner.showVariant(banner)
		}
	}

	/**
	 * Must run before anything touches the lateinit view fields. BottomSheetBehavior.from needs
	 * the details container to be a child of a CoordinatorLayout.
	 */
	private fun bindViews(view: View) {
		mapView = view.findViewById(R.id.mapview)
		timber.log.Timber.d("mapView initialised")
		accountButton = view.findViewById(R.id.btn_account)
		accountNotificationDot = view.findViewById(R.id.account_notification_dot)
		centerOnMyLocationButton = view.findViewById(R.id.btn_center_map_on_user_location)
		stationsListButton = view.findViewById(R.id.btn_stations_list)
		myLocationToStationsListDivider = view.findViewById(R.id.my_location_to_stations_list_divider)
		unlockDiagnosticsBox = view.findViewById(R.id.unlock_diagnostics)
		topBanner = view.findViewById(R.id.top_banner)
		val bottomSheetContainer = view.findViewById<FrameLayout>(R.id.station_details_fragment)
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer)
	}

	override fun onMapReady(mapboxMap: MapboxMap) {
		this.mapboxMap = mapboxMap
		with(mapboxMap.uiSettings) {
			setCompassEnabled(true)
			setCompassGravity(Gravity.END)
			// When the context is gone, only the compass margins are skipped, because return@with
			// leaves just this block and the rest of onMapReady still runs.
			val context = this@StationsMapFragment.context ?: return@with
			setCompassMargins(
				0,
				context.resources.getDimensionPixelSize(R.dimen.compass_margin_top),
				context.resources.getDimensionPixelSize(R.dimen.compass_margin_end),
				0,
			)
		}

		// Reports the zoom to the presenter each time the camera settles; the listener is removed
		// in onDestroyView.
		mapboxMap.addOnCameraIdleListener(cameraIdleListener)
		// The style loads asynchronously, and annotation managers need a loaded style, so they are
		// built in this callback.
		mapboxMap.setStyle(Style.Builder().fromUri("mapbox://styles/map-account/STYLE_ID")) { mapboxStyle ->
			onStyleLoaded(mapboxMap, mapboxStyle)
		}
	}

	private val cameraIdleListener = MapboxMap.OnCameraIdleListener {
		// Does nothing if the map or its camera position is missing.
		val zoom = mapboxMap?.cameraPosition?.zoom ?: return@OnCameraIdleListener
		presenter.onCameraIdle(zoom)
	}

	/**
	 * Updates stored circles in place and creates none. For each option, the circle stored at the
	 * same LatLng changes only when its fill color differs, and the stroke width and color are
	 * copied along with it. Options with no stored entry at that position, or whose entry is a
	 * symbol, are skipped; updateMarkers is the path that creates circles. Example: three options
	 * where only one has a new color lead to one circle in a single update call.
	 */
	override fun showMarkers(smallCircles: List<f_2>) {
		val updateList = mutableListOf<c_2>()
		smallCircles.forEach { smallCircle ->
			when (val marker = markersByLatLng[smallCircle.latLng]) {
				is c_2 -> {
					if (marker.circleColor != smallCircle.circleColor) {
						marker.circleColor = smallCircle.circleColor
						marker.circleStrokeWidth = smallCircle.circleStrokeWidth
						marker.circleStrokeColor = smallCircle.circleStrokeColor
						updateList.add(marker)
						markersByLatLng[marker.latLng] = marker
					}
				}
			}
		}
		circleManager?.update(updateList)
	}

	/**
	 * Creates all symbols in one call and records each by position.
	 */
	override fun showStationIcons(listOfSymbolOptions: List<w>) {
		symbolManager?.create(listOfSymbolOptions)?.forEach {
			markersByLatLng[it.latLng] = it
		}
	}

	/**
	 * getStyle runs its callback once a style is loaded; the callback starts location updates and
	 * activates the location component.
	 */
	override fun clearMarkers() {
		mapboxMap?.getStyle { loadedStyle ->
			mapboxMap?.let { activateLocationComponent(loadedStyle, it) }
		}
	}

	/**
	 * Shows the location-unknown toast, and is skipped when the fragment is detached.
	 */
	override fun hideDialogs() {
		context?.let {
			Toast.makeText(it, R.string.location_unknown, Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * Creates the circles and stores each by position; the cast expects the circle manager to
	 * return circles.
	 */
	override fun updateMarkers(smallCircles: List<f_2>) {
		circleManager?.create(smallCircles)?.forEach {
			with(it as c_2) {
				markersByLatLng[latLng] = it
			}
		}
	}

	/**
	 * These navigation calls go through the host activity and do nothing when mainView is null.
	 */
	override fun hideStations() {
		mainView?.openInvoices()
	}

	override fun openMainScreen() {
		mainView?.openOnboardingForPurchase()
	}

	override fun closeMainScreen() {
		mainView?.openPaymentMethod()
	}

	/**
	 * Shows the account button and wires it to open the profile subscreen.
	 */
	override fun showNoStations() {
		accountButton.visibility = View.VISIBLE
		accountButton.setOnClickListener { onAccountClick(it) }
	}

	override fun selectStation(stationId: String) {
		presenter.onStationSelected(stationId)
	}

	/**
	 * Launches the fine-location permission request; the answer reaches the presenter through
	 * requestPermissionLauncher.
	 */
	override fun showTripEnded() {
		requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
	}

	/**
	 * True when the system suggests explaining why location is needed before asking again.
	 */
	override fun shouldShowLocationRationale(): Boolean {
		return shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
	}

	override fun showTripResumed() {
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
	}

	/**
	 * Deletes the fill stored by addSymbol, if there is one, and forgets it.
	 */
	override fun suspendLocationTracking() {
		val tempFill = this.activeFill
		if (tempFill != null) fillManager?.delete(tempFill)
		activeFill = null
	}

	/**
	 * The location component has to be activated before it can be enabled or disabled, so
	 * otherwise this only logs.
	 */
	override fun disableLocationComponent() {
		if (mapboxMap?.locationComponent?.isLocationComponentActivated == true) {
			mapboxMap!!.locationComponent.isLocationComponentEnabled = false
		} else {
			timber.log.Timber.w("Location component is not activated. Cannot disable it.")
		}
	}

	/**
	 * Each flag is pushed to the presenter once here, and later changes arrive through
	 * preferencesListener.
	 */
	private fun restoreMapSettings() {
		val sharedPreferences = requireActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

		val showStationPolygons = sharedPreferences.getBoolean(SHOW_STATION_POLYGONS, false)
		presenter.setShowStationPolygons(showStationPolygons)

		val showCityLimitsPolygon = sharedPreferences.getBoolean(SHOW_CITY_LIMITS_POLYGON, false)
		presenter.setShowCityLimitsPolygon(showCityLimitsPolygon)

		val showUnlockDiagnostics = sharedPreferences.getBoolean(SHOW_UNLOCK_DIAGNOSTICS, false)
		presenter.setShowUnlockDiagnostics(showUnlockDiagnostics)

		// SharedPreferences holds its listeners only weakly, so this listener is kept in a field
		// to stay registered.
		sharedPreferences.registerOnSharedPreferenceChangeListener(preferencesListener)
	}

	/**
	 * Reacts only to the three map keys and ignores any other key. A removed key reads back as
	 * false.
	 */
	private val preferencesListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, prefKey ->
		when (prefKey) {
			SHOW_UNLOCK_DIAGNOSTICS -> {
				presenter.onShowUnlockDiagnosticsChanged(preferences.getBoolean(SHOW_UNLOCK_DIAGNOSTICS, false))
			}

			SHOW_CITY_LIMITS_POLYGON -> {
				presenter.onShowCityLimitsPolygonChanged(preferences.getBoolean(SHOW_CITY_LIMITS_POLYGON, false))
			}

			SHOW_STATION_POLYGONS -> {
				presenter.onShowStationPolygonsChanged(preferences.getBoolean(SHOW_STATION_POLYGONS, false))
			}
		}
	}

	/**
	 * Stops the camera from following the user; nothing happens when the component is not
	 * activated.
	 */
	override fun clearRoute() {
		if (mapboxMap?.locationComponent?.isLocationComponentActivated == true) {
			mapboxMap!!.locationComponent.cameraMode = CameraMode.NONE
		}
	}

	override fun openStationsList() {
		analytics.screenView("Open tab - List")
		// The tag lookup keeps a second list sheet from being shown while one is already present.
		if (childFragmentManager.findFragmentByTag(OPEN_STATIONS_LIST_TAG) == null) {
			StationListFragment2
				.newInstance()
				.show(childFragmentManager, OPEN_STATIONS_LIST_TAG)
		}
	}

	override fun enableLocationTracking() {
		// Deletes every fill from showClusters, then empties the list so the same fills are not
		// deleted again.
		pendingFills.forEach {
			fillManager?.delete(it)
		}
		pendingFills.clear()
	}

	/**
	 * Hides the unlock diagnostics box that showStationInfo fills.
	 */
	override fun hideRoute() {
		unlockDiagnosticsBox.visibility = View.GONE
	}

	override fun updateTripStatus() {
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
	}

	/**
	 * Puts a fresh StationDetailsFragment into the bottom sheet and starts the sheet hidden. Every
	 * slide and state change is then forwarded to the presenter along with the sheet's height.
	 */
	override fun setLocationVisible(isLocationVisible: Boolean) {
		childFragmentManager
			.beginTransaction()
			.replace(R.id.station_details_fragment, StationDetailsFragment.newInstance(isLocationVisible))
			.commit()
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
		bottomSheetCallback = object : BottomSheetCallback() {
			override fun onSlide(bottomSheet: View, slideOffset: Float) {
				presenter.onBottomSheetSlide(bottomSheet.height, slideOffset)
			}

			override fun onStateChanged(bottomSheet: View, newState: Int) {
				presenter.onBottomSheetStateChanged(newState, bottomSheet.height)
			}
		}
		bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback as BottomSheetCallback)
	}

	/**
	 * Delegates straight back to the presenter.
	 */
	override fun showLoadingIndicator() {
		presenter.onLoadingRequested()
	}

	override fun hideLoadingIndicator() {
		accountButton.visibility = View.GONE
	}

	override fun onMapDragStart() {
		presenter.onMapDragStarted()
	}

	override fun onMapDragEnd() {
		presenter.onMapDragEnded()
	}

	/**
	 * Null once the fragment is detached.
	 */
	override fun getViewContext(): Context? {
		return context
	}

	/**
	 * Shows the stations list button and its divider together; hideStationsListButton hides both
	 * of them.
	 */
	override fun showMapError() {
		stationsListButton.visibility = View.VISIBLE
		myLocationToStationsListDivider.visibility = View.VISIBLE
		stationsListButton.setOnClickListener { onStationsListClick(it) }
	}

	override fun hideStationsListButton() {
		stationsListButton.visibility = View.GONE
		myLocationToStationsListDivider.visibility = View.GONE
	}

	/**
	 * Deletes every circle and symbol and empties markersByLatLng, so the map and the index stay
	 * in step. Fills are cleared separately by clearFills.
	 */
	override fun showTripSummary() {
		circleManager?.deleteAll()
		symbolManager?.deleteAll()
		markersByLatLng.clear()
	}

	/**
	 * Shows the diagnostics box with a report built from the shared DataModelStore plus the
	 * station, the user location, the trip state and the login state.
	 */
	override fun showStationInfo(station: Station, location: UserLocation, hasActiveTrip: Boolean, isLoggedIn: Boolean) {
		unlockDiagnosticsBox.visibility = View.VISIBLE
		val text = UnlockabilityEvaluator.buildUnlockabilityReport(
			DataModelStore.instance,
			station,
			location,
			hasActiveTrip,
			isLoggedIn,
		)
		unlockDiagnosticsBox.text = text
	}

	/**
	 * Keeps the created fills in pendingFills so that enableLocationTracking or clearFills can
	 * remove them.
	 */
	override fun showClusters(fillOptions: List<m>) {
		fillManager?.create(fillOptions)?.let {
			pendingFills += it
		}
	}

	/**
	 * Opens LocationConsentActivity in rationale mode; its result reaches the presenter through
	 * locationPermissionRationaleLauncher.
	 */
	override fun hideClusters() {
		context?.let {
			locationPermissionRationaleLauncher.launch(
				LocationConsentActivity.createIntent(it, LocationConsentType.PERMISSIONS_RATIONALE, false),
			)
		}
	}

	override fun hideCurrentLocation() {
		// requireActivity throws if the fragment is not attached.
		ErrorActivity.start(requireActivity())
	}

	/**
	 * zoomLevelToShow is used as a string resource id for the snackbar text, and nothing is shown
	 * once the activity is gone.
	 */
	override fun showZoomLevel(zoomLevelToShow: Int) {
		val activity = activity ?: return
		SnackbarHelper.show(activity, getString(zoomLevelToShow), R.drawable.ic_warning, 0)
	}

	override fun hideUserLocation() {
		mainView?.openOrders()
	}

	/**
	 * Works only after activateLocationComponent has run. It enables the component, jumps the
	 * camera without animation when an update is given, and then applies the given camera mode and
	 * render mode.
	 */
	override fun animateCamera(cameraMode: Int, renderMode: Int, cameraUpdate: CameraUpdate?) {
		if (mapboxMap?.locationComponent?.isLocationComponentActivated == true) {
			val locationComponent = mapboxMap!!.locationComponent
			locationComponent.isLocationComponentEnabled = true
			cameraUpdate?.let { mapboxMap?.moveCamera(it) }
			locationComponent.cameraMode = cameraMode
			locationComponent.renderMode = renderMode
		} else {
			timber.log.Timber.w("Location component is not activated. Cannot enable it.")
		}
	}

	/**
	 * The host activity runs the extra-time countdown, so this only logs when no host is attached.
	 */
	override fun showExtraTime(extraTime: ExtraTime) {
		val mainView = this.mainView
		if (mainView == null) {
			timber.log.Timber.w("ExtraTime countdown cannot be activated - mainView is null")
		} else {
			mainView.showExtraTime(extraTime)
		}
	}

	/**
	 * Shows the system dialog for changing location settings, with LOCATION_SETTINGS_REQUEST_CODE
	 * as its request code. A SendIntentException is swallowed, and the presenter then hears
	 * nothing back from this call.
	 */
	override fun resolveLocationSettings(resolvable: ResolvableApiException) {
		try {
			resolvable.startResolutionForResult(requireActivity(), LOCATION_SETTINGS_REQUEST_CODE)
		} catch (sendEx: IntentSender.SendIntentException) {
			// Ignore the error.
		}
	}

	/**
	 * Converts the dimension resource to whole pixels and returns them as a Double.
	 */
	override fun getZoomForDistance(zoomEdge: Int): Double {
		return requireContext().resources.getDimensionPixelSize(zoomEdge).toDouble()
	}

	override fun getZoomPadding(bottomSheetPadding: Int): Int {
		return androidx.core.content.ContextCompat.getColor(requireContext(), bottomSheetPadding)
	}

	/**
	 * Passes the station's remote id to the details fragment in the bottom sheet, if that fragment
	 * exists and this one is added.
	 */
	override fun showStationDetails(station: Station) {
		stationDetailsFragment()?.setRemoteStationId(station.remoteId)
	}

	/**
	 * Animates over animationTimeMs; calls made before onMapReady are dropped with a warning.
	 */
	override fun moveCamera(cameraUpdate: CameraUpdate, animationTimeMs: Int) {
		if (mapboxMap == null) {
			timber.log.Timber.w("Map is not ready to move camera")
			return
		}
		mapboxMap!!.animateCamera(cameraUpdate, animationTimeMs)
	}

	/**
	 * Keeps the created fill so that suspendLocationTracking can delete it.
	 */
	override fun addSymbol(fillOptions: m) {
		fillManager?.create(fillOptions)?.let {
			activeFill = it
		}
	}

	/**
	 * Creates one symbol and records it by position.
	 */
	override fun selectFeature(symbolOptions: w) {
		symbolManager?.create(symbolOptions)?.let {
			markersByLatLng[it.latLng] = it
		}
	}

	/**
	 * Removes the entry at this position from the index, and deletes it from the map only if it is
	 * a symbol.
	 */
	override fun moveToLocation(latLng: LatLng) {
		markersByLatLng.remove(latLng)?.let {
			(it as? t)?.let { symbol -> symbolManager?.delete(symbol) }
		}
	}

	/**
	 * Gets an image id and bitmap from markerCache, and adds the bitmap to the style only when the
	 * style has no image under that id, so each id is added once per style. If the style has not
	 * loaded yet, nothing is added and the id is still returned.
	 */
	override fun getMarkerTitle(markerData: StationMarkerData): String {
		val result = markerCache.getIcon(markerData)
		val markerTitle = result.first
		val markerIcon = result.second
		if (style?.getImage(markerTitle) == null) {
			addMarkerImage(markerTitle, markerIcon)
		}
		return markerTitle
	}

	private fun addMarkerImage(id: String, markerIcon: Bitmap) {
		style?.addImage(id, markerIcon)
	}

	/**
	 * The symbol counterpart of showMarkers. A stored symbol changes only when its icon or text
	 * differs, with the sort key copied along; positions without a stored symbol are skipped, and
	 * the changed symbols go to the manager in one batch.
	 */
	override fun showFeatures(listOfSymbolOptions: List<w>) {
		val updateList = mutableListOf<t>()
		listOfSymbolOptions.forEach { symbolOptions ->
			when (val marker = markersByLatLng[symbolOptions.latLng]) {
				is t -> {
					if (marker.iconImage != symbolOptions.iconImage || marker.textField != symbolOptions.textField) {
						marker.iconImage = symbolOptions.iconImage
						marker.symbolSortKey = symbolOptions.symbolSortKey
						marker.textField = symbolOptions.textField
						updateList.add(marker)
					}
				}
			}
		}

		markersByLatLng.putAll(updateList.associateBy { it.latLng })
		symbolManager?.update(updateList)
	}

	/**
	 * Hides the account notification dot.
	 */
	override fun hideStationInfo() {
		accountNotificationDot.visibility = View.GONE
	}

	/**
	 * Opens LocationConsentActivity in denied-explanation mode and passes enable through to it.
	 */
	override fun setMapEnabled(enable: Boolean) {
		val context = context ?: return
		locationPermissionRationaleLauncher.launch(
			LocationConsentActivity.createIntent(context, LocationConsentType.PERMISSIONS_DENIED_EXPLANATION, enable),
		)
	}

	/**
	 * startLocationUpdates runs first so that locationClient is non-null when it goes into the
	 * activation options. The presenter is told only after activation succeeds.
	 */
	private fun activateLocationComponent(loadedMapStyle: Style, mapboxMap: MapboxMap) {
		val context = context
		if (context == null) {
			timber.log.Timber.w("Cannot activate location component, context is null")
			return
		}
		startLocationUpdates(context)
		val locationComponentOptions = LocationComponentActivationOptions
			.builder(context, loadedMapStyle)
			.locationEngine(locationClient)
			.build()
		mapboxMap.locationComponent.activateLocationComponent(locationComponentOptions)
		presenter.onLocationComponentActivated()
	}

	private fun hideTopBanner() {
		topBanner.hide()
	}

	/**
	 * onStyleLoaded checks location permissions before it reaches this method through
	 * activateLocationComponent.
	 */
	@SuppressLint("MissingPermission")
	private fun startLocationUpdates(context: Context) {
		// Removes the presenter from the previous engine so that replacing the engine does not
		// leave it registered twice.
		locationClient?.removeLocationUpdates(presenter)
		locationClient = com.mapbox.android.core.location.LocationEngineProvider.getBestLocationEngine(context)
		// Requests updates every 2000 ms, no faster than 1500 ms, with delivery batched up to 5000
		// ms, on the main looper. getLastLocation then hands the presenter a cached fix if the
		// engine has one.
		val request = com.mapbox.android.core.location.LocationEngineRequest
			.Builder(2000)
			.setPriority(0)
			.setFastestInterval(1500)
			.setMaxWaitTime(5000)
			.build()
		locationClient!!.requestLocationUpdates(request, presenter, Looper.getMainLooper())
		locationClient!!.getLastLocation(presenter)
	}

	/**
	 * Returns null when this fragment is not added or the sheet does not hold a
	 * StationDetailsFragment.
	 */
	private fun stationDetailsFragment(): StationDetailsFragment? {
		if (!isAdded) {
			timber.log.Timber.w("StationsMapFragment is not added to activity")
			return null
		}
		return childFragmentManager.findFragmentById(R.id.station_details_fragment) as? StationDetailsFragment
	}

	/**
	 * Tells the details fragment's presenter to select its station again. It does nothing when
	 * this fragment is not added or the details child is missing.
	 */
	fun unlockCompleted() {
		if (!isAdded) {
			timber.log.Timber.e("Station details unlock complete. StationMapFragment is not ready to operate.")
			return
		}
		stationDetailsFragment()?.presenter?.onStationSelected()
	}

	/**
	 * Fires on any provider change, but only switching location off while the presenter is
	 * tracking is reported, as a settings denial.
	 */
	private val locationReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
				if (!GeoHelper.isLocationEnabled(context) && presenter.isLocationTrackingActive()) {
					presenter.onLocationSettingsDenied()
				}
			}
		}
	}

	/**
	 * Kept in fields so that onDestroyView can remove these same instances.
	 */
	private val symbolClickListener = r { symbol: t -> presenter.onSymbolClicked(symbol) }
	private val circleClickListener = q { circle: c_2 -> presenter.onCircleClicked(circle) }

	/**
	 * MapView lifecycle calls are forwarded next to the presenter's, and the host shows its
	 * refreshing state until onStop hides it.
	 */
	override fun onStart() {
		super.onStart()
		mapView.onStart()
		presenter.onStart()
		mainView?.showRefreshing()
	}

	override fun onResume() {
		super.onResume()
		mapView.onResume()
		// Covers the case where location permission was granted while this screen was away.
		reactivateLocationComponent()
	}

	override fun onStop() {
		super.onStop()
		presenter.onStop()
		mapView.onStop()
		mainView?.hideRefreshing()
	}

	override fun onPause() {
		// The map view is paused before the fragment's own onPause runs.
		mapView.onPause()
		super.onPause()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// This can run before the view exists, so the map state is saved only once mapView has
		// been initialised.
		if (::mapView.isInitialized) {
			mapView.onSaveInstanceState(outState)
		} else {
			timber.log.Timber.e("mapView is not initialised to save state")
		}
	}

	override fun onLowMemory() {
		super.onLowMemory()
		mapView.onLowMemory()
	}

	/**
	 * Teardown order: stop location updates and the receiver, remove the listeners, delete all
	 * annotations and fills while the managers still exist, drop the style, detach the presenter,
	 * and then destroy the managers and the map view. The bottom sheet callback is removed just
	 * before super.
	 */
	override fun onDestroyView() {
		locationClient?.removeLocationUpdates(presenter)
		context?.unregisterReceiver(locationReceiver)
		symbolManager?.removeClickListener(symbolClickListener)
		circleManager?.removeClickListener(circleClickListener)
		mapboxMap?.removeOnCameraIdleListener(cameraIdleListener)
		showTripSummary()
		clearFills()
		style = null
		presenter.detachView()
		symbolManager?.onDestroy()
		fillManager?.onDestroy()
		mapView.clearMapDragListener()
		mapView.onDestroy()
		bottomSheetCallback?.let {
			bottomSheetBehavior.removeBottomSheetCallback(it)
		}
		super.onDestroyView()
	}

	/**
	 * Deletes every fill and resets both references that pointed to them.
	 */
	private fun clearFills() {
		fillManager?.deleteAll()
		pendingFills.clear()
		activeFill = null
	}

	override fun onDetach() {
		// Cleared so that navigation calls made after detach do nothing.
		mainView = null
		super.onDetach()
	}

	private fun onStationsListClick(view: View) {
		presenter.onStationsListClicked()
	}

	/**
	 * Inflates the selected-marker layout, binds its values and renders it to a bitmap for
	 * markerCache. executePendingBindings applies the bindings right away, because the view is
	 * drawn off-screen immediately afterwards.
	 */
	override fun createSelectedIcon(viewInfo: MarkerDrawableInfo): Bitmap {
		val context = requireContext()
		val selectedBinding = MapMarkerSelectedBinding.inflate(LayoutInflater.from(context))
		selectedBinding.setIcon(androidx.core.content.ContextCompat.getDrawable(context, viewInfo.iconRes))
		selectedBinding.setSelectedIcon(androidx.core.content.ContextCompat.getDrawable(context, viewInfo.backgroundRes))
		selectedBinding.setCount(viewInfo.strokeColorRes)
		selectedBinding.executePendingBindings()
		val view = selectedBinding.root
		return viewToBitmap(view)
	}

	/**
	 * Same path as createSelectedIcon, using the large-marker layout and only a background
	 * drawable.
	 */
	override fun createLargeIcon(viewInfo: MarkerLabelInfo): Bitmap {
		val context = requireContext()
		val largeBinding = MapMarkerLargeBinding.inflate(LayoutInflater.from(context))
		largeBinding.setIcon(androidx.core.content.ContextCompat.getDrawable(context, viewInfo.backgroundResId))
		largeBinding.executePendingBindings()
		val view = largeBinding.root
		return viewToBitmap(view)
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and layout has to run before
	 * draw or the children have no positions. Example: a view measuring 96 by 120 px gives a 96 by
	 * 120 ARGB_8888 bitmap, cleared to transparent so only the drawn marker shows.
	 */
	private fun viewToBitmap(view: View): Bitmap {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
		view.layout(0, 0, view.measuredWidth, view.measuredHeight)
		val bitmap = Bitmap.createBitmap(
			view.measuredWidth,
			view.measuredHeight,
			Bitmap.Config.ARGB_8888,
		)
		bitmap.eraseColor(Color.TRANSPARENT)
		view.draw(Canvas(bitmap))
		return bitmap
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only the location settings request code is handled here: RESULT_OK accepts, and any
		// other result counts as a denial.
		when (requestCode) {
			LOCATION_SETTINGS_REQUEST_CODE ->
				if (resultCode == Activity.RESULT_OK) {
					presenter.onLocationSettingsAccepted()
				} else {
					presenter.onLocationSettingsDenied()
				}
		}
	}

	override fun showAccountNotificationDot() {
		accountNotificationDot.visibility = View.VISIBLE
	}

	private fun onAccountClick(view: View) {
		// Opens the profile subscreen with a null argument.
		mainView?.openProfileSubscreen(null)
	}

	private fun reactivateLocationComponent() {
		// A null mapboxMap makes this check false, so nothing happens before the map is ready. If
		// the component is inactive but permissions are granted, the presenter is told as if
		// permission had just been granted.
		if (mapboxMap?.locationComponent?.isLocationComponentActivated == false) {
			context?.let {
				if (com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(it)) {
					timber.log.Timber.i("Location component not activated, but permissions granted. Re-activating.")
					presenter.onLocationPermissionGranted()
				}
			} ?: timber.log.Timber.w("Could not re-activate location component - context is null.")
		}
	}

	private fun onStyleLoaded(mapboxMap: MapboxMap, mapboxStyle: Style) {
		// Stored for getMarkerTitle, which adds marker images to it.
		this.style = mapboxStyle
		with(com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin(mapView, mapboxMap, mapboxStyle)) {
			// set text field to be localized in current language
			try {
				setMapLanguage("name")
			} catch (e: RuntimeException) {
				timber.log.Timber.e(e, "Unable to localize map using mapbox plugin")
			}
		}

		with(l_2(mapView, mapboxMap, mapboxStyle)) {
			fillManager = this
		}

		with(v(mapView, mapboxMap, mapboxStyle)) {
			symbolManager = this
			symbolManager!!.addClickListener(symbolClickListener)
			// Icons are drawn even when they collide with other icons or labels.
			symbolManager!!.iconAllowOverlap = true
			symbolManager!!.iconIgnorePlacement = true
		}

		with(e_2(mapView, mapboxMap, mapboxStyle)) {
			circleManager = this
			circleManager!!.addClickListener(circleClickListener)
		}

		// The presenter gets the starting zoom only after all managers exist, so the drawing calls
		// it makes in response are not dropped.
		presenter.onMapInitialized(mapboxMap.cameraPosition.zoom)
		context?.let {
			// The location component is activated here only if permission has already been
			// granted.
			if (com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(it)) {
				activateLocationComponent(mapboxStyle, mapboxMap)
			}
		} ?: timber.log.Timber.w("Cannot activate location component, context is null")
	}

	/**
	 * Delegates to the host activity and does nothing when no host is attached.
	 */
	override fun onPermissionsCheck() {
		mainView?.openIntercom()
	}
}
