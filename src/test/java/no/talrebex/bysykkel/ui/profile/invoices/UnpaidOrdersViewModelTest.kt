/*
 * Tests the receipts page that MainActivity's openOrders starts in ProfileActivity. A trip order
 * whose card charge failed is listed with its amount; paying it moves it to pending and then to
 * paid, while a second decline or a refused session leaves it to pay. riderWithDeclinedTrip rides
 * a 75-minute trip on a monthly pass and marks its order failed. ordersPage opens the main screen
 * as the rider and finds the single OrdersFragment in PaymentsFragment; texts collects the visible
 * text of the page.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.startedFrom
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.webview.WebviewActivity
import no.talrebex.bysykkel.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnpaidOrdersViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** A rider whose 75-minute trip (15 over the free hour) could not be charged; returns the trip's order. */
    private fun riderWithDeclinedTrip(phone: String): String {
        Backend.server.loginToken(phone)
        Backend.server.addCard(phone)
        Backend.server.activateSubscription(phone, "month")
        Backend.server.rideTrip(phone, "3", 75)
        // lastOrderId is read right after the ride, so it names this trip's order, which is then
        // marked failed.
        return Backend.server.lastOrderId(phone).also { Backend.server.markFailed(it) }
    }

    /** The receipts page, opened as MainActivity's unpaid-orders action opens it. */
    private fun ordersPage(phone: String): Pair<ProfileActivity, View> {
        val main = openMainAs(phone)
        main.openOrders()
        // startedFrom picks up the ProfileActivity that openOrders started.
        val profile = startedFrom<ProfileActivity>(main)
        val payments = profile.supportFragmentManager.findFragmentByTag("Payments") as PaymentsFragment
        return profile to payments.childFragmentManager.fragments.filterIsInstance<OrdersFragment>().single().requireView()
    }

    /**
     * Only visible TextViews count, and Button is a TextView, so a hidden "Pay" button drops out
     * of the list.
     */
    private fun View.texts() = viewsOf<TextView>(this).filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    @Test @Config(qualifiers = "h800dp")
    fun unpaidTripOrderIsPaidOffAndItsReceiptOpens() {
        val phone = "+4790000111"
        Backend.server.loginToken(phone)
        Backend.server.activateSubscription(phone, "month")
        // A 70-minute trip is paid first, so the list holds a second, settled order.
        Backend.server.rideTrip(phone, "3", 70)
        Backend.server.markPaid(Backend.server.lastOrderId(phone))   // an earlier, paid trip
        val order = riderWithDeclinedTrip(phone)
        val (profile, page) = ordersPage(phone)
        // 75 minutes less the free 60 leaves 15, shown as NOK15.00; only the failed order counts
        // toward the total, hence "1 unpaid order".
        assertTrue(page.texts().containsAll(listOf("Payment failed", "NOK15.00", "1 unpaid order, NOK15.00 in total", "Pay")))
        val list = viewsOf<RecyclerView>(page).single()
        assertTrue(onScreen(list.getChildAt(0)) && onScreen(list.getChildAt(1)))

        viewsOf<Button>(page).last().performClick()   // "Pay"
        settle(500)
        // Right after the click the order is pending_payment; only marking it paid clears
        // hasUnpaidOrders.
        assertEquals("pending_payment", Backend.server.orderStatus(order))
        Backend.server.markPaid(order)                 // the charge went through
        assertTrue(settleUntil(8000) { DataModelStore.getInstance().user!!.hasUnpaidOrders == false })
        assertTrue(page.texts().none { it == "Pay" || it == "Payment failed" })

        // The first row opens its receipt in WebviewActivity, with an "extra.url" containing
        // "/receipt/ord_".
        viewsOf<RecyclerView>(page).single().getChildAt(0).performClick()
        val receipt = startedFrom<WebviewActivity>(profile).intent.getStringExtra("extra.url")!!
        assertTrue(receipt.contains("/receipt/ord_"))
    }

    @Test
    fun declinedPayoffAndServerErrorLeaveTheOrderToPay() {
        val phone = "+4790000112"
        val order = riderWithDeclinedTrip(phone)
        val (_, page) = ordersPage(phone)
        val pay = viewsOf<Button>(page).last()

        pay.performClick()
        settle(500)
        Backend.server.markFailed(order)               // declined again
        // After the second decline the pay button comes back, and the failed label and total are
        // shown again.
        assertTrue(settleUntil(8000) { pay.visibility == View.VISIBLE })
        assertTrue(page.texts().containsAll(listOf("Payment failed", "1 unpaid order, NOK15.00 in total")))
        assertTrue(DataModelStore.getInstance().user!!.hasUnpaidOrders)

        val store = DataModelStore.getInstance()
        // Logging the same user in again with another token makes the next pay request refused;
        // the wait is for one more toast than before, not for any particular text.
        store.loginUser(store.user, "tok-expired")    // the server now refuses the session
        val toasts = ShadowToast.shownToastCount()
        pay.performClick()
        assertTrue(settleUntil { ShadowToast.shownToastCount() > toasts })
        assertEquals(View.VISIBLE, pay.visibility)
        // The refused request leaves the order payment_failed on the server, not pending_payment.
        assertEquals("payment_failed", Backend.server.orderStatus(order))
    }
}
