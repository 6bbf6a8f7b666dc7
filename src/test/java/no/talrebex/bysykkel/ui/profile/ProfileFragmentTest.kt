package no.talrebex.bysykkel.ui.profile

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.confirmLatestDialog
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        Backend.server.addCard(phone)
        val activity = openProfile("")
        activity.findViewById<View>(R.id.view_profile_payment_card_info).performClick(); settle()
        return activity
    }

    /** Answers the card page's script bridge, as the payment page does when it is done. */
    private fun finishCardPage(activity: ProfileActivity, status: String) {
        val web = activity.supportFragmentManager.findFragmentByTag("PaymentCardUpdateWeb") as PaymentCardUpdateFragment
        val webView = web.requireView().findViewById<WebView>(R.id.webview)
        val shadow = shadowOf(webView)
        shadow.webViewClient.onPageStarted(webView, shadow.lastLoadedUrl, null)
        (shadow.getJavascriptInterface("Android") as PaymentCardUpdateFragment.WebPaymentBridge)
            .purchaseFlowCompleted("{\"paymentStatus\":\"$status\"}")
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
        activity.findViewById<View>(R.id.card_secondary_action_btn).performClick()
        confirmLatestDialog()
        assertFalse(DataModelStore.getInstance().user!!.hasPaymentMethod())
        assertEquals(activity.getString(R.string.card_not_added_longer), description.text)
    }

    @Test
    fun aFailedCardPageKeepsTheCardAndSaysSo() {
        val activity = openCardScreen("+4790000012")
        activity.findViewById<View>(R.id.card_action_btn).performClick(); settle(600)
        finishCardPage(activity, "failed")
        assertEquals(activity.getString(R.string.adding_card_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<TextView>(R.id.card_description).text.startsWith("Visa"))
    }
}
