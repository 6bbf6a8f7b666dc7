/*
 * Turns an Android Location into the sealed UserLocation type. A non-null fix becomes a
 * DefinedUserLocation that copies the coordinates, the accuracy widened to Double, the time and
 * the mock-provider flag. Null becomes UnknownUserLocation.
 */
package no.talrebex.bysykkel.model

import android.location.Location

sealed class UserLocation {

    /**
     * The base type reports false here and for isAccurate; subclasses may override either one.
     */
    open val isFresh: Boolean
        get() = false

    open val isAccurate: Boolean
        get() = false

    companion object {
        fun from(location: Location?): UserLocation {
            return if (location != null ) {
                DefinedUserLocation(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    altitude = location.altitude,
                    accuracy = location.accuracy.toDouble(),
                    time = location.time,
                    isFromMockProvider = location.isFromMockProvider
                )
            } else {
                // Used without a constructor call, so every null location maps to the same
                // instance.
                UnknownUserLocation
            }
        }
    }
}
