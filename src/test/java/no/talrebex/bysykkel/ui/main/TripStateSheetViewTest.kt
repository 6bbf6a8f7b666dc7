/*
 * Checks two rules of the trip state bottom sheet on a Robolectric main screen. After the rider
 * hides the sheet explicitly, repeating the same bolt-jammed state keeps it hidden, while a
 * different state shows it again. A payment-failure message only reaches the payment status text
 * once the sheet has switched to the ended-trip view.
 */
package no.talrebex.bysykkel.ui.main

import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.model.PaymentFailureReason
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.bottomsheet.BottomSheetLayout
import no.talrebex.bysykkel.ui.main.TripStateSheetView.BoltDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripStateSheetViewTest {
    companion object {
        /**
         * Reading Backend.server here, once for the whole class, gets it ready before any test
         * opens an activity.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun aHiddenScreenStaysHiddenUntilAnotherArrivesAndPaymentNewsNeedsTheEndedSheet() {
        val main = openMain("+4790000806").get()
        val sheet = main.tripStateSheet
        val layout = main.findViewById<BottomSheetLayout>(R.id.bottomsheet)
        val banner = main.findViewById<TextView>(R.id.top_app_banner_title)

        sheet.showTripBoltJammed(BoltDirection.LOCK)
        assertTrue(layout.isSheetShowing())
        assertEquals(main.getString(R.string.ringlock_issue_please_check), banner.text.toString())
        sheet.hideExplicitly()
        // This is the same LOCK state as before the explicit hide, so the sheet stays down. The
        // UNLOCK call below is a different state and brings the sheet back.
        sheet.showTripBoltJammed(BoltDirection.LOCK)
        assertFalse(layout.isSheetShowing())
        sheet.showTripBoltJammed(BoltDirection.UNLOCK)
        assertTrue(layout.isSheetShowing())

        val status = sheet.findViewById<TextView>(R.id.payment_status)
        sheet.showPaymentFailure(PaymentFailureReason.NO_PAYMENT_METHOD, "Visa", "4242")
        // While the sheet shows the bolt state, a payment failure must leave the payment status
        // text unchanged. The call below only takes effect after the switch to the ended sheet.
        assertFalse(status.text.toString() == main.getString(R.string.card_not_added_longer))
        sheet.showTripCancelled(TripStateSheetView.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP)
        assertEquals(main.getString(R.string.error_vehicle_not_picked_up_description),
            sheet.findViewById<TextView>(R.id.tv_trip_sheet_ended_text).text.toString())
        sheet.showPaymentFailure(PaymentFailureReason.NO_PAYMENT_METHOD, "Visa", "4242")
        assertEquals(main.getString(R.string.card_not_added_longer), status.text.toString())
    }
}
