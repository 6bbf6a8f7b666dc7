package no.talrebex.bysykkel.stationmap

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.LiveData
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.plugins.annotation.Annotation as a
import com.mapbox.mapboxsdk.plugins.annotation.Circle
import com.mapbox.mapboxsdk.plugins.annotation.OnAnnotationClickListener as n
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.android.core.location.LocationEngineCallback as d_2
import com.mapbox.android.core.location.LocationEngineResult as i_2
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.support.ThrottledEventListener
import no.talrebex.bysykkel.ui.views.TopBanner

/**
 * View interface for stations map fragment.
 */
interface StationsMapView : ThrottledEventListener, d_2<i_2>,
        ActivityResultCallback<Boolean>,
        n<a<Point>> {
    /**
     * Called when the camera stops moving, with the zoom it stopped at.
     */
    fun onCameraIdle(zoomLevel: Double)

    fun onBottomSheetSlide(bottomSheetHeight: Int, slideOffset: Float)

    /**
     * Read-only; the view reports tracking state but the interface offers no way to set it.
     */
    fun isLocationTrackingActive(): Boolean

    fun onActiveTripChanged(hasTrip: Boolean)

    fun setPreviewMode(enabled: Boolean)

    /**
     * Observable flag; a true value means the user's account needs attention.
     */
    val userHasAccountIssues: LiveData<Boolean>

    /**
     * A null value means no banner alert is present.
     */
    val topBannerMessage: LiveData<TopBanner.AlertVariant?>

    fun onOpeningHoursChanged(open: Boolean)

    fun attachView(mapController: StationMapController)

    fun onCenterOnUserLocationClicked()

    fun onViewReady()

    fun detachView()

    fun onLocationPermissionGranted()

    fun onLoggedInChanged(loggedIn: Boolean)

    fun onStationSelected(stationId: String)

    fun onLocationPermissionDenied()

    fun setShowStationPolygons(enabled: Boolean)

    fun setShowCityLimitsPolygon(enabled: Boolean)

    fun onLoadingRequested()

    fun onMapDragStarted()

    fun setShowUnlockDiagnostics(enabled: Boolean)

    fun onMapDragEnded()

    fun onLocationComponentActivated()

    fun onMapInitialized(zoomLevel: Double)

    fun onShowUnlockDiagnosticsChanged(enabled: Boolean)

    fun onShowCityLimitsPolygonChanged(enabled: Boolean)

    fun onLocationSettingsDenied()

    fun onTripStatusChanged(tripStatus: Trip.TripStatus?)

    fun onShowStationPolygonsChanged(enabled: Boolean)

    fun onStationsListClicked()

    /**
     * Both values are plain integers: the new BottomSheetBehavior state and the sheet's height.
     */
    fun onBottomSheetStateChanged(newState: Int, bottomSheetHeight: Int)

    fun onLocationSettingsAccepted()

    fun onStart()

    fun onStop()

    fun onSymbolClicked(symbol: Symbol): Boolean

    fun onCircleClicked(circle: Circle): Boolean
}
