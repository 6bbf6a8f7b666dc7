/*
 * Runs the onboarding activity from a logged-out start through two flows. An existing rider uses
 * the login button and an SMS code, and the app restarts onboarding with the new-user flag false.
 * A new rider picks the first product, signs up by code and accepts the terms. The order is then
 * followed from created, through the payment page, to the consent and profile screens. Each
 * activity is built from the intent the previous one started, so the splash, onboarding,
 * onboarding chain follows the app's own navigation.
 */
package no.talrebex.bysykkel.ui.onboarding

import android.widget.TextView
import androidx.fragment.app.Fragment
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.enterPhoneAndCode
import no.talrebex.bysykkel.feature.login.auth.AuthFragment
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.splash.SplashActivity
import no.talrebex.bysykkel.ui.onboarding.consent.ConsentFragment
import no.talrebex.bysykkel.ui.onboarding.pager.PaymentFragment
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.onboarding.purchase.BeforeYouProceedFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Returns the fragment in the activity's main container, or null when none has been added.
     */
    private fun OnboardingActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment)

    @Test
    fun existingUserLogsInWithPhoneAndSmsCode() {
        settle()
        // Logging out before the splash starts is what lets the splash hand over to onboarding on
        // the auth screen, as asserted below.
        DataModelStore.getInstance().logout()
        val phone = "41230001"
        // Unlike the new-user test, this number gets a backend login token first. The flow then
        // ends with key_is_new_user false.
        Backend.server.loginToken("+47$phone")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertTrue(onboarding.shown() is AuthFragment)
        onboarding.findViewById<android.view.View>(R.id.auth_login_button).performClick()
        settle()
        enterPhoneAndCode(onboarding, phone)
        assertTrue(DataModelStore.getInstance().hasApiToken())
        val next = shadowOf(onboarding).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        // The default is true, so this assertion passes only when the extra is present and set to
        // false.
        assertFalse(next.getBooleanExtra("key_is_new_user", true))
    }

    @Test
    fun newUserPicksAProductSignsUpWithSmsCodeAcceptsTermsAndReachesTheOrder() {
        settle()
        DataModelStore.getInstance().logout()
        val phone = "93110002"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        onboarding.findViewById<android.view.View>(R.id.auth_buy_subscription_button).performClick()
        settle(1000)
        val list = onboarding.findViewById<RecyclerView>(R.id.rv_products)
        // Forces a measure and layout pass in a 1000 by 3000 box, so the adapter binds rows and
        // position 0 has a view holder to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.btn_buy_or_proceed).performClick()
        settle()
        enterPhoneAndCode(onboarding, phone)

        // Signup starts a fresh onboarding activity, and building it from that intent continues
        // the flow at the terms screen.
        val next = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(onboarding).nextStartedActivity).setup().get()
        assertTrue(next.shown() is TermsFragment)
        next.findViewById<android.view.View>(R.id.btn_accept_tos).performClick()
        // settleUntil is asserted true, so a condition that never holds fails the test instead of
        // passing silently.
        assertTrue(settleUntil { next.shown() is BeforeYouProceedFragment })
        // Reaching the before-you-proceed screen is enough to create the order on the backend,
        // before any payment is tried.
        assertTrue(settleUntil { Backend.server.lastOrderId("+47$phone") != null })
        assertEquals("created", Backend.server.orderStatus(Backend.server.lastOrderId("+47$phone")))

        // the payment page answers success while the stand-in keeps the order pending
        val buy = next.findViewById<android.view.View>(R.id.btn_buy_or_proceed)
        assertTrue(settleUntil { buy.isShown })   // shown once the app has the order
        buy.performClick()
        assertTrue(settleUntil { next.shown() is PaymentFragment })
        (next.shown() as PaymentFragment).JsBridge().purchaseFlowCompleted("{\"payment-state\":\"success\"}")
        assertTrue(settleUntil { next.shown() is ConsentFragment })
        // A success report from the page alone does not count as paid, so the confirmation shows
        // the check-later text.
        assertEquals(next.getString(R.string.check_subscription_later), next.findViewById<TextView>(R.id.onboarding_payment_confirmation_text).text.toString())
        next.findViewById<android.view.View>(R.id.confirmation_button).performClick()
        assertTrue(settleUntil { next.shown() is ProfileDataFragment })
    }
}
