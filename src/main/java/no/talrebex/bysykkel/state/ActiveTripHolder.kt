/*
 * Holds the current trip in one LiveData and exposes its id, presence and status as derived
 * streams that emit only when the derived value changes.
 */
package no.talrebex.bysykkel.state

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import no.talrebex.bysykkel.model.Trip

object ActiveTripHolder {
    private val currentTrip = MutableLiveData<Trip>()
    val tripId = Transformations.distinctUntilChanged(Transformations.map(currentTrip) { it?.id })
    val hasTrip = Transformations.distinctUntilChanged(Transformations.map(currentTrip) { it != null })
    val tripStatus = Transformations.distinctUntilChanged(Transformations.map(currentTrip) { it?.tripStatus })

    fun setTrip(trip: Trip?) {
        // postValue lets any thread set the trip.
        currentTrip.postValue(trip)
    }

}
