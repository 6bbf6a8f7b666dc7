/*
 * A concrete user location fix with position, accuracy, time and a mock-provider flag, and it
 * always counts as fresh.
 */
package no.talrebex.bysykkel.model

data class DefinedUserLocation(val latitude: Double,
                               val longitude: Double,
                               val altitude: Double,
                               val accuracy: Double,
                               val time: Long,
                               val isFromMockProvider: Boolean) : UserLocation() {

    override val isFresh: Boolean
        get() = true

    /**
     * Counts as accurate when accuracy is at most 100, so 100 passes and 100.5 fails.
     */
    override val isAccurate: Boolean
        get() = accuracy <= 100
}
