package no.talrebex.bysykkel.stationmap

import android.content.Context
import com.google.android.gms.common.api.ResolvableApiException
import com.mapbox.mapboxsdk.camera.CameraUpdate as a
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions as f_2
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions as m
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions as w
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

/**
 * Contract defining the required functionality for managing the map object.
 */
interface StationMapController {
    /**
     * Acts on the given marker list; updateMarkers adds to the map, showMarkers changes existing
     * markers.
     */
    fun updateMarkers(markers: List<f_2>)

    fun showMarkers(markers: List<f_2>)

    fun clearMarkers()

    fun openMainScreen()

    /**
     * Enables the location component, applies the update if any, then sets the camera and render
     * modes.
     */
    fun animateCamera(cameraMode: Int, renderMode: Int, update: a?)

    fun showNoStations()

    fun openStationsList()

    fun moveCamera(cameraUpdate: a, durationMs: Int)

    fun showMapError()

    fun resolveLocationSettings(exception: ResolvableApiException)

    fun closeMainScreen()

    fun moveToLocation(location: LatLng)

    fun showClusters(symbols: List<m>)

    fun disableLocationComponent()

    fun hideStations()

    fun hideCurrentLocation()

    /**
     * With riding set, the station info is for parking rather than pickup, matching
     * StationMarkerData.fromStation.
     */
    fun showStationInfo(station: Station, userLocation: UserLocation, riding: Boolean, defaultZoom: Boolean)

    fun hideStationInfo()

    fun updateTripStatus()

    fun hideDialogs()

    fun hideLoadingIndicator()

    fun showLoadingIndicator()

    /**
     * The value returned here is meant to be passed to getZoomForDistance.
     */
    fun getZoomPadding(distanceToReport: Int): Int

    fun getZoomForDistance(zoomPadding: Int): Double

    fun showZoomLevel(zoomLevel: Int)
    /**
     * Registers the marker's icon with the style when needed and returns the icon's image name.
     */
    fun getMarkerTitle(data: StationMarkerData): String
    fun hideClusters()
    fun clearRoute()
    fun hideStationsListButton()

    fun enableLocationTracking()
    fun setMapEnabled(enabled: Boolean)
    fun hideUserLocation()
    fun setLocationVisible(visible: Boolean)
    /**
     * Synchronous query; it does not start location updates.
     */
    fun shouldShowLocationRationale(): Boolean

    fun showExtraTime(extraTime: ExtraTime)
    fun showTripSummary()
    fun showTripResumed()
    fun showTripEnded()

    fun selectFeature(feature: w)
    fun showAccountNotificationDot()

    fun showFeatures(stations: List<w>)
    fun showStationIcons(stations: List<w>)
    fun showStationDetails(station: Station)
    fun addSymbol(symbol: m)

    fun hideRoute()
    fun suspendLocationTracking()

    /**
     * Gives callers a Context for resource lookups made on the map's behalf.
     */
    fun getViewContext(): Context?

    fun onPermissionsCheck()
}
