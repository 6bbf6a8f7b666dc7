/*
 * Tests the unpaid invoices page inside PaymentsFragment, opened with openProfile("Invoices"). It
 * covers listing fines, paying one with the saved card, a declined charge, paying while offline,
 * and adding a card when none exists. riderWithFine seeds a fine through the server and then logs
 * in; invoicesPage returns the activity and the view of the single UnpaidInvoicesFragment. A
 * payment runs as a click, a confirmed dialog and an outcome set on the server, then settleUntil
 * waits for the toast.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.confirmLatestDialog
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnpaidInvoicesViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** Logs in a rider (with a card if [card]) who owes a fine; returns the fine's id. */
    private fun riderWithFine(phone: String, card: Boolean): String {
        Backend.server.loginToken(phone)
        if (card) Backend.server.addCard(phone)
        // The fine is added before logIn, so the logged-in user already owes it; also keeps the
        // fine id as the result.
        return Backend.server.addFine(phone, 250.0, "Bike left outside a station").also { logIn(phone) }
    }

    private fun invoicesPage(): Pair<ProfileActivity, View> {
        val profile = openProfile("Invoices")
        val payments = profile.supportFragmentManager.findFragmentByTag("Payments") as PaymentsFragment
        settle(1000)
        // single() fails unless exactly one UnpaidInvoicesFragment is among the payments
        // fragment's children.
        return profile to payments.childFragmentManager.fragments.filterIsInstance<UnpaidInvoicesFragment>().single().requireView()
    }

    /**
     * The h800dp qualifier gives a screen tall enough for the onScreen check on both rows below.
     */
    @Test @Config(qualifiers = "h800dp")
    fun unpaidFineIsPaidOnceTheCardChargeIsConfirmed() {
        val fine = riderWithFine("+4790000101", card = true)
        Backend.server.markInvoicePaid(Backend.server.addFine("+4790000101", 100.0, "Bike left outside a station"))   // an earlier, paid one
        val (_, page) = invoicesPage()
        val list = viewsOf<RecyclerView>(page).single()
        // Both the unpaid fine and the earlier paid one are listed, giving two items.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(onScreen(list.getChildAt(0)) && onScreen(list.getChildAt(1)))
        // The pay button is the last Button on the page.
        val pay = viewsOf<Button>(page).last()
        assertEquals("Pay", pay.text)

        pay.performClick()
        settle()
        confirmLatestDialog()                          // pay NOK 250 with the card ending in 4242
        // The fine is marked paid only after the confirmation, so the app first sees a charge that
        // is not yet paid; the success toast must appear within the 8000 passed to settleUntil.
        Backend.server.markInvoicePaid(fine)           // the charge awaited confirmation; now it is paid
        assertTrue(settleUntil(8000) { ShadowToast.getTextOfLatestToast() == "Payment successful" })
        assertEquals(View.GONE, pay.visibility)
        assertTrue(DataModelStore.getInstance().user!!.hasUnpaidInvoices == false)
    }

    @Test
    fun declinedFineChargeIsNotReportedAsPaid() {
        val fine = riderWithFine("+4790000104", card = true)
        val (_, page) = invoicesPage()
        viewsOf<Button>(page).last().performClick()
        settle()
        confirmLatestDialog()
        Backend.server.markFailed(fine)                // the card was declined while the charge awaited confirmation
        assertTrue(settleUntil(8000) { ShadowToast.getTextOfLatestToast() != null })
        // A declined charge shows the generic error toast, and the user still has unpaid invoices.
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertTrue(DataModelStore.getInstance().user!!.hasUnpaidInvoices == true)
    }

    @Test
    fun payingOfflineIsRefusedAndWithoutACardAddsOne() {
        riderWithFine("+4790000102", card = true)
        val (_, page) = invoicesPage()
        // With the session marked logged out, the pay attempt is refused with
        // reachability_no_connection; it is set back to true before the second rider, so the rest
        // runs online.
        SessionState.setLoggedIn(false)                // the network is lost
        viewsOf<Button>(page).last().performClick()
        settle()
        confirmLatestDialog()
        assertEquals(page.context.getString(no.talrebex.bysykkel.skrova.production.R.string.reachability_no_connection), ShadowToast.getTextOfLatestToast())
        SessionState.setLoggedIn(true)

        // The second rider has no card, so the last button reads "Add card" and opens
        // PaymentMethodDetails instead of paying.
        riderWithFine("+4790000103", card = false)
        val (profile, noCardPage) = invoicesPage()
        val addCard = viewsOf<Button>(noCardPage).last()
        assertEquals("Add card", addCard.text)
        addCard.performClick()
        settle()
        assertNotNull(profile.supportFragmentManager.findFragmentByTag("PaymentMethodDetails"))
    }
}
