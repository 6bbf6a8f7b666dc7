/*
 * Drives a full ride on the main screen: unlock at station 2, end the ride by reporting arrival at
 * station 2, then file two damage reports from the trip summary's report button. It then checks
 * the reports stored by the backend. The fixed settle waits give the unlock and the ride end time
 * to reach the backend before its active-trip state is read.
 */
package no.talrebex.bysykkel.ui.main.damage

import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.unlockFirstVehicle
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportDamageFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun aRideEndsAndDamageOfItsBikeIsReported() {
        val phone = "+4790000301"
        Backend.server.loginToken(phone)
        Backend.server.addCard(phone)
        val activity = openMainAs(phone, "month")
        activity.unlockFirstVehicle("2")
        settle(2500)
        val trip = DataModelStore.getInstance().currentTrip!!
        // The trip id the app holds must equal the backend's active trip, which shows the unlock
        // reached the server.
        assertEquals(trip.id, Backend.server.activeTripId(phone))
        activity.onStationIdReceived("2")
        settle(3500)
        assertNull(Backend.server.activeTripId(phone))
        val before = Backend.server.damageReports().size
        // two reports from the summary's bike button, each with its own reason
        for (reason in 0..1) {
            activity.tripStateSheet.findViewById<android.view.View>(R.id.btn_report_damage).performClick()
            settle()
            val fragment = activity.supportFragmentManager.findFragmentByTag("ReportDamage") as ReportDamageFragment
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv_broken_bike_items)
            val report = fragment.requireView().findViewById<android.view.View>(R.id.btn_report_damage).also { assertTrue(onScreen(it)) }
            (list.getChildAt(reason) as CheckBox).performClick()
            report.performClick()
            settle(1500)
        }
        // The count is taken relative to the size read before the loop, so reports left by other
        // tests do not affect it.
        assertEquals(before + 2, Backend.server.damageReports().size)
        assertEquals(listOf("brakes"), Backend.server.damageReports().last()["damageTypeIds"])
    }
}
