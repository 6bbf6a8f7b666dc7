/*
 * Checks that TripStateTracker counts only changes of status: after AWAITING_VEHICLE_UNLOCK and
 * then IN_PROGRESS twice, the awaiting-unlock check still holds, and a new status, ON_HOLD, clears
 * it.
 */
package no.talrebex.bysykkel

import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.Trip.TripStatus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TripStateTrackerTest {
    /**
     * Each call records a fresh Trip with the same id "t", so only the status differs between
     * calls.
     */
    private fun record(status: TripStatus) = TripStateTracker.recordTrip(Trip(id = "t").apply { tripStatus = status })

    @Test
    fun onlyStateChangesCountForTheAwaitingUnlockCheck() {
        record(TripStatus.AWAITING_VEHICLE_UNLOCK)
        record(TripStatus.IN_PROGRESS)
        // The same status a second time must not count as a change, as the next assertion shows.
        record(TripStatus.IN_PROGRESS)
        assertTrue(TripStateTracker.isLastTripAwaitingUnlock())
        record(TripStatus.ON_HOLD)
        assertFalse(TripStateTracker.isLastTripAwaitingUnlock())
    }
}
