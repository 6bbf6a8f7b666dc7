package no.talrebex.bysykkel.ui.profile

import android.view.View
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.confirmLatestDialog
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileFragment2Test {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun accountShowsSubscriptionAndRenewalIsTurnedOnAndOff() {
        logIn("+4790000001")
        Backend.server.activateSubscription("+4790000001", "month")
        val activity = openProfile("")
        assertEquals("Månedspass", activity.text(R.id.subscription_card_header).text)
        assertTrue(activity.text(R.id.tv_mobile).text.contains("90 00 00 01"))
        val cta = activity.text(R.id.renewal_cta)
        assertEquals(activity.getString(R.string.renew_automatically), cta.text)
        cta.performClick()
        confirmLatestDialog()
        assertEquals(activity.getString(R.string.renewal_cancel), cta.text)
        assertEquals(1, DataModelStore.getInstance().user!!.productRenewals.size)
        cta.performClick()
        confirmLatestDialog()
        assertEquals(activity.getString(R.string.renew_automatically), cta.text)
    }

    @Test
    fun obosMembershipIsConnectedAndDisconnected() {
        val phone = "+4790000002"
        logIn(phone)
        Backend.server.activateSubscription(phone, "month")
        val activity = openProfile("")
        val action = activity.findViewById<TextView>(R.id.obos_action_btn)
        assertEquals(activity.getString(R.string.connect_obos_membership), action.text)
        // Not a member at OBOS: the number is reported unknown and a retry is offered.
        action.performClick(); settle(600)
        assertEquals(activity.getString(R.string.phone_number_not_obos_member), activity.text(R.id.obos_error_description).text)
        assertEquals(activity.getString(R.string.try_again), action.text)
        Backend.server.addObosMember(phone)
        action.performClick(); settle(600)
        assertTrue(DataModelStore.getInstance().user!!.isObosMember())
        val disconnect = activity.findViewById<View>(R.id.obos_disconnect_link)
        assertEquals(View.VISIBLE, disconnect.visibility)
        disconnect.performClick(); settle(600)
        assertFalse(DataModelStore.getInstance().user!!.isObosMember())
        assertEquals(activity.getString(R.string.connect_obos_membership), action.text)
    }

    @Test
    fun giveawayIsSharedByEmail() {
        val phone = "+4790000003"
        logIn(phone)
        Backend.server.activateSubscription(phone, "month")
        Backend.server.addObosMember(phone)
        Backend.server.addGiveaway(phone)
        val activity = openProfile("")
        val action = activity.findViewById<TextView>(R.id.obos_action_btn)
        action.performClick(); settle(600)
        action.performClick(); settle(600)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val share = dialog.findViewById<TextView>(R.id.obos_share_dialog_share_button)
        assertFalse(share.isEnabled)
        dialog.findViewById<TextView>(R.id.obos_share_dialog_email_field).text = "friend@example.org"
        assertTrue(share.isEnabled)
        share.performClick(); settle(600)
        assertFalse(dialog.isShowing)
        assertTrue(DataModelStore.getInstance().user!!.remainingObosGiveAways!!.isEmpty())
    }

    @Test
    fun logOutEndsTheSessionAndStartsLogin() {
        logIn("+4790000004")
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_log_out).performClick()
        confirmLatestDialog()
        assertFalse(DataModelStore.getInstance().hasApiToken())
        assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutOpensLegalLinksInTheWebView() {
        logIn("+4790000005")
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_account_info).performClick(); settle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("About")!!.isResumed)
        activity.findViewById<View>(R.id.layout_row_terms_of_use).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        assertEquals(activity.getString(R.string.terms_of_use), web.getStringExtra("extra.title"))
        org.robolectric.Robolectric.buildActivity(WebviewActivity::class.java, web).setup()
    }

    @Test
    fun contactSupportAndUnreadCount() {
        logIn("+4790000006")
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_contact_us).performClick()
        val account = activity.supportFragmentManager.findFragmentByTag("Account") as ProfileFragment2
        val counter = activity.text(R.id.tv_intercom_unread_counter)
        account.onCountUpdate(3)
        assertEquals("3", counter.text)
        account.onCountUpdate(0)
        assertEquals(View.GONE, counter.visibility)
    }
}
