/*
 * Holds a coordinate pair and converts it to a Mapbox LatLng, and its companion builds coordinates
 * from the lock and request fence points of dock groups.
 */
package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng

import no.talrebex.bysykkel.DockGroupsQuery

data class Coord(val latitude: Double = 0.0,
                 val longitude: Double = 0.0) {

    fun asLatLng(): LatLng = LatLng(latitude, longitude)

    companion object {
        // A null lat or lng becomes 0.0, so a missing value gives a point on the equator or prime
        // meridian instead of failing.
        fun fromLockFence(lockFence: DockGroupsQuery.LockFence): Coord
                = Coord(lockFence.lat ?: 0.0, lockFence.lng ?: 0.0)

        fun fromRequestFence(requestFence: DockGroupsQuery.RequestFence): Coord
                = Coord(requestFence.lat ?: 0.0, requestFence.lng ?: 0.0)
    }

}
