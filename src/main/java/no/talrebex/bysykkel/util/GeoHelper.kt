package no.talrebex.bysykkel.util

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.apollographql.apollo.api.Input
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Date
import no.talrebex.bysykkel.model.Bound
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.type.Coordinate
import no.talrebex.bysykkel.type.LocationInput

/**
 * Geometry helpers for system boundaries, station fences and the location sent with trip calls.
 */
object GeoHelper {

    /**
     * Ray casting: a point is inside when a ray from it crosses the polygon's edges an odd number of
     * times. An empty polygon contains nothing.
     */
    fun isPointInPolygon(point: LatLng, polygon: List<LatLng>): Boolean {
        var inside = false
        // j starts at the last vertex, so the first edge pass closes the ring from last to first.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            // An edge counts only if it straddles the point's latitude. Because of the
            // short-circuit, a horizontal edge never reaches the division by a zero latitude
            // difference.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /**
     * Center of the bounding box of the boundaries, or null when there are none.
     */
    fun getCenter(boundaries: List<Bound>): LatLng? {
        // minOf and maxOf throw on an empty list.
        if (boundaries.isEmpty()) return null
        val minLat = boundaries.minOf { it.latitude }
        val maxLat = boundaries.maxOf { it.latitude }
        val minLng = boundaries.minOf { it.longitude }
        val maxLng = boundaries.maxOf { it.longitude }
        return LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either GPS or network counts as enabled; other providers are not checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * True when the location lies inside the fence. The fence points are taken in order of their
     * angle around the station center, so a fence listed in any order still forms its outline.
     */
    fun isWithinBounds(location: Location, bounds: List<Coord>, center: LatLng): Boolean {
        // The angle sort gives the true outline only when every fence point can be seen from
        // [center], i.e. a star-shaped fence. atan2 takes latitude as y and longitude as x.
        val polygon = bounds.map { it.asLatLng() }.sortedBy {
            Math.atan2(it.latitude - center.latitude, it.longitude - center.longitude)
        }
        return isPointInPolygon(LatLng(location.latitude, location.longitude), polygon)
    }

    fun toLocation(coord: Coord): Location {
        // The provider name is empty; only coordinates are set, so time and accuracy stay at their
        // defaults.
        val location = Location("")
        location.latitude = coord.latitude
        location.longitude = coord.longitude
        return location
    }

    /**
     * An unknown location is sent as no location at all.
     */
    fun toLocationInput(location: UserLocation): LocationInput? = when (location) {
        is DefinedUserLocation -> LocationInput(
            Coordinate(Input.fromNullable(location.latitude), Input.fromNullable(location.longitude)),
            Input.fromNullable(location.accuracy),
            Input.fromNullable(location.altitude),
            Input.fromNullable(Date(location.time))
        )
        is UnknownUserLocation -> null
    }
}
