package no.talrebex.bysykkel.ui.profile.invoices

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnpaidInvoicesViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private fun invoicesPage(): UnpaidInvoicesFragment {
        val payments = openProfile("Invoices").supportFragmentManager.findFragmentByTag("Payments") as PaymentsFragment
        settle(1000)
        return payments.childFragmentManager.fragments.filterIsInstance<UnpaidInvoicesFragment>().single()
    }

    @Test
    fun unpaidFineIsListedAndPayingAsksToConfirmTheCard() {
        val phone = "+4790000101"
        Backend.server.loginToken(phone)
        Backend.server.addCard(phone)
        Backend.server.addFine(phone, 250.0, "Bike left outside a station")
        logIn(phone)
        val page = invoicesPage()
        assertEquals(1, viewsOf<RecyclerView>(page.requireView()).single().adapter!!.itemCount)

        viewsOf<Button>(page.requireView()).last().performClick()   // "Pay"
        settle()
        val confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(confirm.isShowing)
        assertTrue(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled)
    }
}
