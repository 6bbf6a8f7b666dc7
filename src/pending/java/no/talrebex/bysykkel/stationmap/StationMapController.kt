package no.talrebex.bysykkel.stationmap

import android.content.Context
import com.google.android.gms.common.api.ResolvableApiException
import com.mapbox.mapboxsdk.camera.a
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.s.a.f_2
import com.mapbox.mapboxsdk.s.a.m
import com.mapbox.mapboxsdk.s.a.w
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

/**
 * Contract defining the required functionality for managing the map object.
 */
interface StationMapController {
    /**
     * Acts on the given marker list; addMarkers adds to the map rather than changing existing
     * markers.
     */
    fun updateMarkers(markers: List<f_2>)

    fun addMarkers(markers: List<f_2>)

    fun clearMarkers()

    fun updateCamera()

    /**
     * The padding and duration apply to this one camera update only.
     */
    fun animateCamera(durationMs: Int, padding: Int, update: a)

    fun showNoStations()

    fun resetCamera()

    fun moveCamera(cameraUpdate: a, durationMs: Int)

    fun showMapError()

    fun resolveLocationSettings(exception: ResolvableApiException)

    fun centerOnUser()

    fun moveToLocation(location: LatLng)

    fun showMarkers(symbols: List<m>)

    fun showCurrentLocation()

    fun hideStations()

    fun hideCurrentLocation()

    /**
     * With riding set, the station info is for parking rather than pickup, matching
     * StationMarkerData.fromStation.
     */
    fun showStationInfo(station: Station, userLocation: UserLocation?, riding: Boolean, defaultZoom: Boolean)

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
     * The data is nullable, so implementations must return a title even without marker data.
     */
    fun getMarkerTitle(data: StationMarkerData?): String
    fun startLocationUpdates()
    fun clearRoute()
    fun showLocationPermission()

    fun enableLocationTracking()
    fun setMapEnabled(enabled: Boolean)
    fun showZoomClusters()
    fun setLocationVisible(visible: Boolean)
    /**
     * Synchronous query; it does not start location updates.
     */
    fun isLocationEnabled(): Boolean

    fun showExtraTime(extraTime: ExtraTime)
    fun showTripSummary()
    fun showTripResumed()
    fun showTripEnded()

    fun showClusterClick(feature: w)
    fun hideZoomClusters()

    fun showStationLabels(stations: List<w>)
    fun showStationIcons(stations: List<w>)
    fun showStationDetails(station: Station)
    fun addSymbol(symbol: m)

    fun hideRoute()
    fun showRoute()

    /**
     * Gives callers a Context for resource lookups made on the map's behalf.
     */
    fun getContext2(): Context
}
