package no.talrebex.bysykkel

import timber.log.Timber
import no.talrebex.bysykkel.model.Trip

/**
 * A simple class that holds onto the trip updates we've received to let us inspect if the list of
 * trip states contains something we have interest in
 */
object TripStateTracker {
    /**
     * Holds one entry per state change, not every update received.
     */
    private val trips: ArrayList<Trip> = ArrayList()

    fun recordTrip(trip: Trip?) {
        if (trip == null) return
        // Only a status that differs from the last recorded one is appended, so repeated updates
        // with the same status are dropped.
        if (trips.isEmpty() || trip.tripStatus != trips.last().tripStatus) {
            Timber.tag("trip-state")
            Timber.d("Trip#${trip.id} Vehicle#${trip.bikeId}: Changed state to ${trip.tripStatus}")
            trips.add(trip)
        }
    }

    /**
     * True when the state recorded just before the latest one was AWAITING_VEHICLE_UNLOCK; with
     * fewer than two entries it is false.
     */
    fun isLastTripAwaitingUnlock(): Boolean {
        if (trips.size < 2) return false
        return trips[trips.lastIndex - 1].tripStatus == Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
    }
}
