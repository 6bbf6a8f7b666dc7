/*
 * Tests the payment card screen reached from the account tab: showing the saved card, opening and
 * leaving the replacement page, removing the card, and how the replacement page's result is
 * reported. openCardScreen logs in, gives the server a card and clicks the card row.
 * finishCardPage plays the page's part: it reports a page start to the WebView's client, then
 * calls the fragment's script bridge with a payment-state JSON. Toasts, the card description and
 * the store's user show each outcome.
 */
package no.talrebex.bysykkel.ui.profile

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.confirmLatestDialog
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.serverUser
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** Opens the card screen from the account tab's card row, as the user does. */
    private fun openCardScreen(phone: String): ProfileActivity {
        logIn(phone)
        // The card is added on the server after login, so it is first seen when the profile loads.
        Backend.server.addCard(phone)
        val activity = openProfile("")
        activity.findViewById<View>(R.id.view_profile_payment_card_info).performClick(); settle()
        return activity
    }

    /** Answers the card page's script bridge, as the payment page does when it is done. */
    private fun finishCardPage(activity: ProfileActivity, status: String, pageUrl: String? = null) {
        // The page fragment must already be open under the "PaymentCardUpdateWeb" tag, or the cast
        // fails.
        val web = activity.supportFragmentManager.findFragmentByTag("PaymentCardUpdateWeb") as PaymentCardUpdateFragment
        val webView = web.requireView().findViewById<WebView>(R.id.webview)
        val shadow = shadowOf(webView)
        // Reporting a page start sets the page URL the bridge call is judged against: by default
        // the URL last loaded into the WebView, or pageUrl when one is given.
        shadow.webViewClient.onPageStarted(webView, pageUrl ?: shadow.lastLoadedUrl, null)
        (shadow.getJavascriptInterface("Android") as PaymentCardUpdateFragment.WebPaymentBridge)
            .purchaseFlowCompleted("{\"payment-state\":\"$status\"}")
        settle(600)
    }

    @Test
    fun cardIsShownReplacedAndRemoved() {
        val activity = openCardScreen("+4790000011")
        val description = activity.findViewById<TextView>(R.id.card_description)
        assertTrue(description.text.startsWith("Visa"))
        activity.findViewById<View>(R.id.card_action_btn).performClick(); settle(600)
        // The replacement page opens; leaving it keeps the card.
        (activity.supportFragmentManager.findFragmentByTag("PaymentCardUpdateWeb") as PaymentCardUpdateFragment).dismiss(); settle()
        // The secondary button removes the card after confirmation, and the description then falls
        // back to card_not_added_longer.
        activity.findViewById<View>(R.id.card_secondary_action_btn).performClick()
        confirmLatestDialog()
        assertFalse(DataModelStore.getInstance().user!!.hasPaymentMethod())
        assertEquals(activity.getString(R.string.card_not_added_longer), description.text)
    }

    @Test
    fun aCompletedCardPageSaysTheCardWasAdded() {
        val activity = openCardScreen("+4790000013")
        activity.findViewById<View>(R.id.card_action_btn).performClick(); settle(600)
        // A SUCCESS report from the loaded page gives the card_added toast.
        finishCardPage(activity, "SUCCESS")
        assertEquals(activity.getString(R.string.card_added), ShadowToast.getTextOfLatestToast())
        // The page's consent to charges is saved on the user (UpdateCurrentUserMutation).
        assertTrue(serverUser().allowCharges)
    }

    @Test
    fun aFailedCardPageKeepsTheCardAndSaysSo() {
        val activity = openCardScreen("+4790000012")
        activity.findViewById<View>(R.id.card_action_btn).performClick(); settle(600)
        // A page of another origin can't report through the bridge: the dialog stays open.
        finishCardPage(activity, "success", "https://elsewhere.example/setup")
        // With no toast shown and the fragment still added, the report from the other origin had
        // no effect.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("PaymentCardUpdateWeb")!!.isAdded)
        // The same call from the loaded page with "failed" is accepted and reported with
        // adding_card_failed, while the earlier card stays shown.
        finishCardPage(activity, "failed")
        assertEquals(activity.getString(R.string.adding_card_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<TextView>(R.id.card_description).text.startsWith("Visa"))
    }

    @Test
    fun aRefusedRemovalKeepsTheCard() {
        val phone = "+4790000014"
        // The server login and the day pass come before openCardScreen, so the card screen opens
        // for a pass holder.
        Backend.server.loginToken(phone)
        Backend.server.activateSubscription(phone, "day")
        val activity = openCardScreen(phone)
        Backend.server.rideTrip(phone, "1", 300)   // a trip past its included time leaves an unpaid order: the card is kept
        activity.findViewById<View>(R.id.card_secondary_action_btn).performClick()
        confirmLatestDialog()
        // A refused removal shows something_went_wrong and leaves both hasPaymentMethod and the
        // card text unchanged.
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(DataModelStore.getInstance().user!!.hasPaymentMethod())
        assertTrue(activity.findViewById<TextView>(R.id.card_description).text.startsWith("Visa"))
    }
}
