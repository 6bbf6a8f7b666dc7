/*
 * Tests where SplashActivity sends a user. routedTo builds and sets up the splash, requires it to
 * be finishing and returns the intent it started; shownBy starts OnboardingActivity with that
 * intent and returns the fragment in R.id.fragment. With no stored user, the route is login with
 * key_is_auth_required. A stored user who agreed to the terms goes to MainActivity, and one who
 * did not is shown TermsFragment. A user without an email is sent to ProfileDataFragment only
 * while OpeningHoursHolder's override is on.
 */
package no.talrebex.bysykkel.ui.splash

import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileDataFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Before
    fun storeLoaded() = settle()

    private fun routedTo(): android.content.Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash must finish itself during setup; a splash that stays open fails here.
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun newUserIsSentToLogIn() {
        DataModelStore.getInstance().logout()
        val next = routedTo()
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("key_is_auth_required", false))
    }

    @Test
    fun storedUserWhoAgreedToTermsIsSentToMain() {
        val user = User().apply { id = "u1"; email = "rider@example.org"; agreedToTerms = true }
        // Stored users are put into DataModelStore directly with a token, without going through
        // the server.
        DataModelStore.getInstance().loginUser(user, "token-1")
        assertEquals(MainActivity::class.java.name, routedTo().component!!.className)
    }

    private fun shownBy(next: android.content.Intent) = Robolectric.buildActivity(OnboardingActivity::class.java, next)
        .setup().get().supportFragmentManager.findFragmentById(R.id.fragment)

    @Test
    fun storedUserWhoHasNotAgreedToTermsIsShownTheTerms() {
        val user = User().apply { id = "u2"; email = "rider@example.org"; agreedToTerms = false }
        DataModelStore.getInstance().loginUser(user, "token-2")
        val next = routedTo()
        assertTrue(next.getBooleanExtra("key_is_new_user", false))
        // The new-user extra alone is not enough: the onboarding screen built from it must
        // actually show TermsFragment.
        assertTrue(shownBy(next) is TermsFragment)
    }

    @Test
    fun userWithoutEmailIsAskedForItOnlyWhileTheServerRequiresEmail() {
        val user = User().apply { id = "u3"; agreedToTerms = true }
        DataModelStore.getInstance().loginUser(user, "token-3")
        OpeningHoursHolder.setOverrideOpen(false)
        // With the override off, the missing email does not stop routing to MainActivity; with it
        // on, the same user is sent to profile input instead.
        assertEquals(MainActivity::class.java.name, routedTo().component!!.className)
        OpeningHoursHolder.setOverrideOpen(true)
        val next = routedTo()
        assertTrue(next.getBooleanExtra("key_profile_input", false))
        assertTrue(shownBy(next) is ProfileDataFragment)
    }
}
