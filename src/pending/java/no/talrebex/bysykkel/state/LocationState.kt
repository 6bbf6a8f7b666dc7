package no.talrebex.bysykkel.state

import g.a.z.a

import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation

class LocationState {
    /**
     * Starts as UnknownUserLocation so subscribers always receive a value before any fix arrives.
     */
    val userLocationSubject: a<UserLocation> = a.t0(UnknownUserLocation)

    fun setUserLocation(userLocation: UserLocation) {
        userLocationSubject.f(userLocation)
    }
}
