/*
 * Checks that when the backend's opening hours run from LocalTime.MIN to LocalTime.MIN, unlocking
 * the first vehicle shows the closed-system message as a toast and starts no trip, neither in
 * DataModelStore nor on the server.
 */
package no.talrebex.bysykkel.unlock

import java.time.LocalTime
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.unlockFirstVehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnlockPresenterTest {
    companion object {
        /**
         * Reads Backend.server once, so whatever that access sets up is done before any test runs.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun aRefusedUnlockShowsTheServersReasonAndStartsNoTrip() {
        Backend.server.loginToken("+4790000805")
        Backend.server.addCard("+4790000805")
        val main = openMainAs("+4790000805", "month")
        Backend.server.setOpeningHours(LocalTime.MIN, LocalTime.MIN)
        try {
            main.unlockFirstVehicle("1")
        } finally {
            // The hours are reset in finally, even if unlocking throws, so the shared server is
            // open again for later tests.
            Backend.server.setOpeningHours(LocalTime.MIN, LocalTime.MAX)
        }
        assertEquals(main.getString(no.talrebex.bysykkel.skrova.production.R.string.platform_error_system_closed), ShadowToast.getTextOfLatestToast())
        assertNull(DataModelStore.getInstance().currentTrip)
        assertNull(Backend.server.activeTripId("+4790000805"))
    }
}
