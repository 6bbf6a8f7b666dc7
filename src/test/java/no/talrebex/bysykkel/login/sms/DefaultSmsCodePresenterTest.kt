/*
 * Checks the phone number screen's messages for numbers the server refuses. During login these are
 * a too-short number, an unknown number, and a sixth code request for one number. During sign-up
 * it is a number that already has a user. Each test starts logged out on a fresh
 * OnboardingActivity, submits through the screen's own button and waits for the text to show.
 */
package no.talrebex.bysykkel.login.sms

import android.view.View
import android.widget.EditText
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewalOptMethod
import no.talrebex.bysykkel.model.ProductType
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.shows
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The errors the server gives for a phone number, as the phone number screen shows them. */
@RunWith(RobolectricTestRunner::class)
class DefaultSmsCodePresenterTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private lateinit var onboarding: OnboardingActivity

    @Before
    fun loggedOut() {
        // Lets App's start finish loading stored state before the logout, so the stored state
        // cannot overwrite it.
        settle()
        DataModelStore.getInstance().logout()
        val intent = OnboardingActivity.createAuthIntent(org.robolectric.RuntimeEnvironment.getApplication())
        onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
    }

    private fun current() = onboarding.supportFragmentManager.findFragmentById(R.id.fragment)

    /**
     * Types into the current screen; the cast fails if the flow is already on the code screen.
     */
    private fun submit(number: String) {
        val screen = current() as PhoneNumberFragment
        screen.requireView().findViewById<EditText>(R.id.et_phone_number).setText(number)
        screen.requireView().findViewById<View>(R.id.loading_action_button).performClick()
    }

    /**
     * Waits up to five seconds for the text anywhere under the activity's window, such as in a
     * snackbar.
     */
    private fun showsSoon(text: String) = settleUntil { shows(onboarding, text) }

    @Test
    fun logInRejectsAnInvalidOrUnknownNumberAndTooManyRequests() {
        onboarding.findViewById<View>(R.id.auth_login_button).performClick()
        settle()
        // Two digits is rejected as an invalid number before any lookup of a user.
        submit("12")
        assertTrue(showsSoon(onboarding.getString(R.string.platform_error_invalid_phone_number)))
        submit("49990000")
        assertTrue(showsSoon(onboarding.getString(R.string.error_user_not_found)))

        // Makes the number known to the stub so that its requests reach the code screen.
        Backend.server.loginToken("+4749990001")
        // Five requests each get a code. Popping the back stack returns to the phone screen for
        // the next one, and the sixth request below is refused.
        repeat(5) {
            submit("49990001")
            assertTrue(settleUntil { current() is OneTimeCodeFragment })
            onboarding.supportFragmentManager.popBackStackImmediate()
        }
        submit("49990001")
        // Expected text: the limit message, a space, the retry phrase with "9 minutes" from the
        // plural resource, and a full stop. The minute count comes from the stub's refusal.
        assertTrue(showsSoon(onboarding.getString(R.string.error_phone_verification_limit_reached) + " " +
            onboarding.getString(R.string.retry_again_in_duration, onboarding.resources.getQuantityString(R.plurals.x_minutes, 9, "9")) + "."))
    }

    @Test
    fun signUpRejectsANumberInUse() {
        Backend.server.loginToken("+4749990002")
        // Picking a product takes the sign-up path instead of login; there the stub refuses a
        // number that already has a user.
        onboarding.onProductSelected(Product("day", "Dagspass", 49.0, null, ProductType.RELATIVE, null, null, true, 1440,
            ProductRenewalOptMethod.OUT, null))
        settle()
        submit("49990002")
        assertTrue(showsSoon(onboarding.getString(R.string.error_number_in_use)))
    }
}
