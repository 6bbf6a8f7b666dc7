/*
 * Drives the account screen of ProfileActivity under Robolectric against Backend.server, with one
 * test per account flow: the pass card and its renewal toggle, connecting and disconnecting the
 * membership, sharing a giveaway, logging out, the legal links and the support messenger. Each
 * test logs in its own phone number, seeds the server and opens the screen with openProfile("").
 * It then clicks views, confirms dialogs with confirmLatestDialog and waits with settle before
 * checking both the views and DataModelStore's user. The companion's class setup touches
 * Backend.server before any test runs, so every login has a server to reach.
 */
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
        /**
         * The value of Backend.server is read and thrown away; the access is made only for its
         * initialization, so the server exists before the first logIn of any test in the class.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Shorthand for the assertions below: an id missing from the current hierarchy gives null, and
     * the caller's .text then throws a NullPointerException instead of failing an assertion.
     */
    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun accountShowsSubscriptionAndRenewalIsTurnedOnAndOff() {
        logIn("+4790000001")
        // The monthly pass is activated after login but before the screen opens, so the screen's
        // first load already shows the Månedspass header.
        Backend.server.activateSubscription("+4790000001", "month")
        val activity = openProfile("")
        assertEquals("Månedspass", activity.text(R.id.subscription_card_header).text)
        // The stored number +4790000001 is shown as national digits in pairs, so the check looks
        // for "90 00 00 01" rather than the stored form.
        assertTrue(activity.text(R.id.tv_mobile).text.contains("90 00 00 01"))
        val cta = activity.text(R.id.renewal_cta)
        assertEquals(activity.getString(R.string.renew_automatically), cta.text)
        // Each toggle asks for confirmation, and the label only flips after confirmLatestDialog:
        // from renew_automatically to renewal_cancel, then back again on the second round.
        cta.performClick()
        confirmLatestDialog()
        assertEquals(activity.getString(R.string.renewal_cancel), cta.text)
        // Turning renewal on leaves exactly one product renewal on the store's user, matching the
        // one monthly pass.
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
        // Registering the number as a member between the two clicks is what lets the retry
        // succeed; the same button now reads try_again.
        Backend.server.addObosMember(phone)
        action.performClick(); settle(600)
        assertTrue(DataModelStore.getInstance().user!!.isObosMember())
        val disconnect = activity.findViewById<View>(R.id.obos_disconnect_link)
        // The disconnect link is checked only after the user has become a member.
        assertEquals(View.VISIBLE, disconnect.visibility)
        disconnect.performClick(); settle(600)
        assertFalse(DataModelStore.getInstance().user!!.isObosMember())
        // After disconnecting, the button goes back to its first connect label.
        assertEquals(activity.getString(R.string.connect_obos_membership), action.text)
    }

    @Test
    fun giveawayIsSharedByEmail() {
        val phone = "+4790000003"
        logIn(phone)
        Backend.server.activateSubscription(phone, "month")
        Backend.server.addObosMember(phone)
        // The user holds a pass, is a member and has one giveaway on the server, so the membership
        // button leads on to the share dialog.
        Backend.server.addGiveaway(phone)
        val activity = openProfile("")
        val action = activity.findViewById<TextView>(R.id.obos_action_btn)
        // The first click connects the membership, as in the previous test; the second, on the now
        // connected button, opens the share dialog.
        action.performClick(); settle(600)
        action.performClick(); settle(600)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val share = dialog.findViewById<TextView>(R.id.obos_share_dialog_share_button)
        // The share button stays disabled until an email is typed; setting the text enables it
        // with no settle in between.
        assertFalse(share.isEnabled)
        dialog.findViewById<TextView>(R.id.obos_share_dialog_email_field).text = "friend@example.org"
        assertTrue(share.isEnabled)
        share.performClick(); settle(600)
        assertFalse(dialog.isShowing)
        // Sharing the only giveaway closes the dialog and leaves the user with no remaining
        // giveaways.
        assertTrue(DataModelStore.getInstance().user!!.remainingObosGiveAways!!.isEmpty())
    }

    @Test
    fun aGiveawayUsedMeanwhileKeepsTheDialogOpenWithTheError() {
        val phone = "+4790000008"
        logIn(phone)
        Backend.server.activateSubscription(phone, "month")
        Backend.server.addObosMember(phone)
        // The returned giveaway is kept so that it can be used below without going through the
        // dialog.
        val giveaway = Backend.server.addGiveaway(phone)
        val activity = openProfile("")
        val action = activity.findViewById<TextView>(R.id.obos_action_btn)
        action.performClick(); settle(600)
        action.performClick(); settle(600)
        // Meanwhile the giveaway is passed on from another device.
        (activity.application as no.talrebex.bysykkel.App).bysykkelService.useGiveaway(giveaway, "other@example.org").subscribe(); settle(600)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.obos_share_dialog_email_field).text = "friend@example.org"
        dialog.findViewById<TextView>(R.id.obos_share_dialog_share_button).performClick(); settle(600)
        // The refused share keeps the dialog open and shows its error view, unlike the sharing
        // test, where the dialog closes.
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.obos_share_error_description).visibility)
    }

    @Test
    fun logOutEndsTheSessionAndStartsLogin() {
        logIn("+4790000004")
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_log_out).performClick()
        confirmLatestDialog()
        // Logging out clears the stored API token and starts OnboardingActivity.
        assertFalse(DataModelStore.getInstance().hasApiToken())
        assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logOutEndsTheSessionEvenWhenTheServerRefuses() {
        val user = logIn("+4790000007")
        // Swapping the token after logIn makes the server refuse the logout request, while the
        // profile screen still opens with the stored user.
        DataModelStore.getInstance().loginUser(user, "tok-revoked")   // a token the server no longer knows
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_log_out).performClick()
        confirmLatestDialog()
        // The outcome matches the plain logout: the server's refusal does not keep the token.
        assertFalse(DataModelStore.getInstance().hasApiToken())
        assertEquals(OnboardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aboutOpensLegalLinksInTheWebView() {
        logIn("+4790000005")
        val activity = openProfile("")
        activity.findViewById<View>(R.id.btn_account_info).performClick(); settle()
        // The About page is found by its fragment tag and must be resumed, not only added.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("About")!!.isResumed)
        activity.findViewById<View>(R.id.layout_row_terms_of_use).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        // The page title travels as the "extra.title" string extra and must equal the terms_of_use
        // string.
        assertEquals(activity.getString(R.string.terms_of_use), web.getStringExtra("extra.title"))
        // Starting WebviewActivity from the captured intent checks that it sets up from those
        // extras without throwing.
        org.robolectric.Robolectric.buildActivity(WebviewActivity::class.java, web).setup()
    }

    @Test
    fun contactSupportCarriesTheUsersIdentityAndUnreadCount() {
        // The recording object is read below for the user id, the hash and the number of times the
        // messenger was shown.
        val intercom = io.intercom.android.sdk.RecordingIntercom.install()
        settle()
        (org.robolectric.RuntimeEnvironment.getApplication() as no.talrebex.bysykkel.App).logout()
        logIn("+4790000006")
        // The screen's start syncs the user and its Intercom settings (IntercomSettingsQuery), which identify the user.
        val activity = openProfile("")
        // settleUntil waits until the sync has set a user id; if it is still null, the assertion
        // fails.
        assertTrue(no.talrebex.bysykkel.settleUntil { intercom.userId != null })
        assertEquals(Backend.server.userId("+4790000006"), intercom.userId)
        // The stand-in's hash is SHA-256 of "intercom:<user id>", so it tells which user the query named.
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest("intercom:${intercom.userId}".toByteArray())
        // The expected hash is recomputed from the recorded user id; HexFormat.of() formats it in
        // lowercase, so the recorded hash must be lowercase hex too.
        assertEquals(java.util.HexFormat.of().formatHex(hash), intercom.hash)
        activity.findViewById<View>(R.id.btn_contact_us).performClick()
        // One click on the contact button shows the messenger exactly once.
        assertEquals(1, intercom.messengerShown)
        val account = activity.supportFragmentManager.findFragmentByTag("Account") as ProfileFragment2
        val counter = activity.text(R.id.tv_intercom_unread_counter)
        // onCountUpdate is called directly on the fragment tagged "Account": a count of 3 shows
        // the text "3", and a count of 0 hides the counter with GONE.
        account.onCountUpdate(3)
        assertEquals("3", counter.text)
        account.onCountUpdate(0)
        assertEquals(View.GONE, counter.visibility)
    }
}
