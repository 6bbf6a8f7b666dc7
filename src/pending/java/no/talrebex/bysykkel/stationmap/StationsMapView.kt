package no.talrebex.bysykkel.stationmap

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.LiveData
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.s.a.a
import com.mapbox.mapboxsdk.s.a.n
import e.f.a.a.d.d_2
import e.f.a.a.d.i_2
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
     * Sets the zoom directly with no animation, unlike animateToZoom.
     */
    fun setZoomLevel(zoomLevel: Double)

    fun animateToZoom(animationPadding: Int, zoomLevel: Float)

    /**
     * Read-only; the view reports trip state but the interface offers no way to set it.
     */
    val isTripActive: Boolean

    fun setLocationEnabled(visible: Boolean)

    fun setSearchEnabled(enabled: Boolean)

    /**
     * Observable loading flag; a true value means a load is in progress.
     */
    val loadingState: LiveData<Boolean>

    /**
     * A null value means no banner alert is present.
     */
    val bannerState: LiveData<TopBanner.AlertVariant?>

    fun setCompassVisible(visible: Boolean)

    fun setMapController(mapController: StationMapController)

    fun zoomToUser()

    fun refreshStations()

    fun hideOverlay()

    fun clearSelection()

    fun setNavigationVisible(visible: Boolean)

    fun showStationName(name: String)

    fun showScan()

    fun setScanEnabled(enabled: Boolean)

    fun setRideEnabled(enabled: Boolean)

    fun showPermissionDenied()

    fun showError()

    fun setMapInteractive(interactive: Boolean)

    fun onTripStarted()

    fun showLoading()

    fun showDistance(distance: Double)

    fun setTripControlsVisible(visible: Boolean)

    fun setBannerVisible(visible: Boolean)

    fun showRoute()

    fun showTripStatus(tripStatus: Trip.TripStatus)

    fun setRouteVisible(visible: Boolean)

    fun showStationList()

    /**
     * Both values are plain integers, and the progress is relative to totalDistance.
     */
    fun showRideProgress(tripProgress: Int, totalDistance: Int)

    fun hideRideProgress()
}
