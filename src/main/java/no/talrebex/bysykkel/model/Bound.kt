/*
 * Holds a latitude and longitude pair, defaulting to 0.0, and builds a new Mapbox LatLng on each
 * read.
 */
package no.talrebex.bysykkel.model

import com.mapbox.mapboxsdk.geometry.LatLng

data class Bound(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0) {

    val asLatLng: LatLng
        get() = LatLng(latitude, longitude)
}
