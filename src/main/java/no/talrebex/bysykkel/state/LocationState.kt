/*
 * Holds the user's latest location in a subject that starts as UnknownUserLocation, so a new
 * subscriber at once receives a current value.
 */
package no.talrebex.bysykkel.state

import io.reactivex.subjects.BehaviorSubject as a

import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation

class LocationState {
    val userLocationSubject: a<UserLocation> = a.createDefault(UnknownUserLocation)

    fun setUserLocation(userLocation: UserLocation) {
        userLocationSubject.onNext(userLocation)
    }
}
