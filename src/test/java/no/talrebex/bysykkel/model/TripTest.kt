/*
 * Checks the properties Trip derives: which fetch type polling uses, and how status and rental
 * duration choose the active and end states.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.model.Trip.TripStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TripTest {
    /**
     * known decides whether the trip has a start station id; seconds becomes the rental duration.
     */
    private fun trip(status: TripStatus?, seconds: Long = 0, known: Boolean = true) =
        Trip(id = "t", startStationId = if (known) "1" else null, bikeId = "b").apply {
            tripStatus = status
            rentalDetails = RentalDetails(durationInSeconds = seconds)
        }

    @Test
    fun pollingFetchesPartiallyOnlyActiveTripsWithStartData() {
        assertEquals(TripFetchType.PARTIAL, trip(TripStatus.IN_PROGRESS).tripFetchType)
        // An in-progress trip without a start station needs a full fetch.
        assertEquals(TripFetchType.FULL, trip(TripStatus.IN_PROGRESS, known = false).tripFetchType)
        assertEquals(TripFetchType.FULL, trip(TripStatus.COMPLETED).tripFetchType)
        // A trip with no status is fetched in full.
        assertEquals(TripFetchType.FULL, trip(null).tripFetchType)
    }

    @Test
    fun activeAndEndStatesFollowDurationAndStatus() {
        // The boundary is 60 seconds: at 59 the trip has just started, and at 60 it is plain
        // ACTIVE.
        assertEquals(Trip.ActiveState.ACTIVE_JUST_STARTED, trip(TripStatus.IN_PROGRESS, 59).currentActiveState)
        assertEquals(Trip.ActiveState.ACTIVE, trip(TripStatus.IN_PROGRESS, 60).currentActiveState)
        assertEquals(Trip.EndState.ENDED_CANCELLED, trip(TripStatus.CANCELLED).currentEndState)
        assertEquals(Trip.EndState.ENDED, trip(TripStatus.COMPLETED).currentEndState)
        assertTrue(trip(TripStatus.CANCELLED).isEnded())
        // ON_HOLD is not an end state.
        assertFalse(trip(TripStatus.ON_HOLD).isEnded())
    }
}
