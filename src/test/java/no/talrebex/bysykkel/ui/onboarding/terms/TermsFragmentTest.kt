/*
 * Robolectric test that walks a newly logged-in user through the terms step of onboarding. It logs
 * in against the test backend, syncs until configuration arrives, then starts the splash activity
 * and builds onboarding from the intent splash launched. Ticking data-sharing consent and
 * accepting the terms must lead to the profile step, with both agreements recorded on the
 * server-side user.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

import android.view.View
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.serverUser
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsFragmentTest {
    companion object {
        /**
         * Reads Backend.server once per class, before any test runs, so it is in place when the
         * test logs in.
         */
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun newUserAcceptsTermsAndDataSharingThenIsAskedForProfile() {
        settle()
        val phone = "+4749990201"
        val token = Backend.server.loginToken(phone)
        // Stores the server's user id for this phone together with its login token, so the later
        // sync runs as that account.
        DataModelStore.getInstance().loginUser(User().apply { id = Backend.server.userId(phone) }, token)
        SessionState.setLoggedIn(true)   // online, as BaseActivity.onStart seeds it; no activity has started yet
        (RuntimeEnvironment.getApplication() as App).forceSync()
        // settleUntil returns whether the condition came true, so the test fails here if sync
        // never delivers configuration.
        assertTrue(settleUntil { DataModelStore.getInstance().configuration != null })

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Onboarding is built from the intent splash started, so it receives whatever splash
        // passed to it.
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        fun current() = onboarding.supportFragmentManager.findFragmentById(R.id.fragment)
        assertTrue(current() is TermsFragment)
        val consent = onboarding.findViewById<View>(R.id.consent_send_data_out)
        assertTrue(onScreen(consent))
        // Consent is ticked before accepting; the final agreedToSendDataToThirdParties check
        // depends on it.
        consent.performClick()
        onboarding.findViewById<View>(R.id.btn_accept_tos).also { assertTrue(onScreen(it)) }.performClick()

        // Server flags are checked only after the profile step appears.
        assertTrue(settleUntil { current() is ProfileDataFragment })
        val user = serverUser()
        assertTrue(user.agreedToTerms)
        assertTrue(user.agreedToSendDataToThirdParties)
    }
}
