/*
 * Keeps the current set of bike stations keyed by remote id, along with the user's proximity to
 * each one, and publishes changes to station ids and suggestions through subjects. setStations and
 * applyStationUpdates change the station map. updateLocation recomputes a per-station proximity
 * map from the last known location. The nearest-first id list is re-sorted from that map.
 * getNearbyStations, getDistance and the lock/unlock bound checks all read that derived proximity
 * state, so they reflect the last updateLocation call, not the current station set.
 */
package no.talrebex.bysykkel.state

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.subjects.PublishSubject as b_2
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.util.GeoHelper

class StationRegistry {
    /**
     * LinkedHashMap keeps the order of the list given to setStations, so stations and the unsorted
     * id order follow that input.
     */
    private val stationsByRemoteId: MutableMap<String, Station> = LinkedHashMap()
    /**
     * Emits the full id set after every setStations and applyStationUpdates, even when no id
     * changed; only subscribers present at emission receive it.
     */
    val stationIdsSubject: b_2<Set<String>> = b_2.create()

    private var suggestedStationIds: List<String> = ArrayList()
    val suggestedStationIdsSubject: b_2<List<String>> = b_2.create()

    val locationAvailableSubject: b_2<Boolean> = b_2.create()

    /**
     * Before any location is known every distance reads as 0, and the stable sort then keeps
     * insertion order.
     */
    private var stationProximityByStationIdsSorted: List<String> = emptyList()
    /**
     * Null until the first updateLocation; an empty map after a null location, so every lookup
     * falls back to its default.
     */
    private var stationProximityByStation: Map<String, StationProximity>? = null

    /**
     * Returns 0 for unknown stations or when there is no proximity data, so such stations sort as
     * nearest.
     */
    fun getDistance(remoteId: String): Int =
        stationProximityByStation?.get(remoteId)?.distanceFromLastKnownLocation ?: 0

    fun getStation(remoteId: String?): Station? =
        if (remoteId.isNullOrEmpty()) null else stationsByRemoteId[remoteId]

    /**
     * Exact LatLng equality against each station centre, scanning a fresh copy of the station
     * list.
     */
    fun findStationAt(markerPosition: LatLng): Station? =
        stations.find { it.center.asLatLng() == markerPosition }

    val stations: List<Station>
        get() = stationsByRemoteId.values.toList()

    val suggestedStations: List<Station>
        get() = suggestedStationIds.mapNotNull { getStation(it) }

    fun isWithinUnlockBounds(station: Station): Boolean =
        stationProximityByStation?.get(station.remoteId)?.isLastKnownLocationWithinUnlockBounds ?: false

    fun isWithinLockBounds(station: Station): Boolean =
        stationProximityByStation?.get(station.remoteId)?.isLastKnownLocationWithinLockBounds ?: false

    /**
     * The userLocation only gates the result; the ordering comes from the last updateLocation.
     */
    fun getNearbyStations(limit: Int, userLocation: UserLocation): List<Station> {
        if (userLocation is UnknownUserLocation) return emptyList()
        return stationProximityByStationIdsSorted
            .take(limit)
            .mapNotNull { stationsByRemoteId[it] }
    }

    /**
     * Proximity is not recomputed here: stations without an entry read distance 0 and sort first
     * until the next updateLocation.
     */
    fun setStations(updatedAllStations: List<Station>) {
        stationsByRemoteId.clear()
        updatedAllStations.forEach {
            stationsByRemoteId[it.remoteId] = it
        }
        stationIdsSubject.onNext(stationsByRemoteId.keys.toSet())
        stationProximityByStationIdsSorted = sortByDistance(stationsByRemoteId.keys.toList())
    }

    fun setSuggestedStationIds(updatedSuggestedStationIds: List<String>) {
        suggestedStationIds = updatedSuggestedStationIds
        suggestedStationIdsSubject.onNext(updatedSuggestedStationIds)
    }

    /**
     * computeProximity must run first because the comparator reads the new map through
     * getDistance; the list sorted is the one setStations built.
     */
    fun updateLocation(location: Location?) {
        stationProximityByStation = computeProximity(location)
        stationProximityByStationIdsSorted = sortByDistance(stationProximityByStationIdsSorted)
    }

    /**
     * associateBy keeps only the last update for a duplicated id; updates for ids not in the map
     * are dropped, and known stations are mutated in place.
     */
    fun applyStationUpdates(stationUpdates: List<StationUpdate>) {
        stationUpdates
            .associateBy { it.remoteId }
            .forEach { (stationId, stationUpdate) ->
                stationsByRemoteId[stationId]?.update(stationUpdate);
            }
        stationIdsSubject.onNext(stationsByRemoteId.keys.toSet())
    }

    private fun computeProximity(location: Location?): Map<String, StationProximity> {
        if (location == null) return emptyMap()
        // Distance is in metres, as Location.distanceTo returns, truncated to Int.
        return stationsByRemoteId.mapValues {
            val station = it.value
            StationProximity(
                isLastKnownLocationWithinUnlockBounds = GeoHelper.isWithinBounds(
                    location,
                    station.unlockBounds,
                    station.center.asLatLng()
                ),

                isLastKnownLocationWithinLockBounds = GeoHelper.isWithinBounds(
                    location,
                    station.lockBounds,
                    station.center.asLatLng()
                ),

                distanceFromLastKnownLocation = location.distanceTo(GeoHelper.toLocation(station.center))
                    .toInt()
            )
        }
    }

    /**
     * sortedWith is stable, so stations at equal distance keep their previous relative order.
     */
    private fun sortByDistance(stationIds: List<String>): List<String> =
        stationIds.sortedWith { thisStationId, otherStationId ->
            compareStationIds(thisStationId, otherStationId)
        }

    /**
     * Negative when the first station is closer, e.g. 120 and 450 metres give -330.
     */
    private fun compareStationIds(thisStationId: String, otherStationId: String): Int {
        val thisDistance = getDistance(thisStationId)
        val otherDistance = getDistance(otherStationId)
        return thisDistance - otherDistance
    }

    private data class StationProximity(
        val isLastKnownLocationWithinUnlockBounds: Boolean,
        val isLastKnownLocationWithinLockBounds: Boolean,
        val distanceFromLastKnownLocation: Int,
    )
}
