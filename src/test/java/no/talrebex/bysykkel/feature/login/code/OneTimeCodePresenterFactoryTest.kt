/*
 * Drives the login screens of OnboardingActivity against the backend stub. It enters a phone
 * number, submits a code the stub did not send, and then submits the real code after moving the
 * stub's clock 11 minutes ahead. After each submit the test waits for the error text that the
 * server's reason maps to. At the end it checks that the user is still on the code screen with no
 * API token stored.
 */
package no.talrebex.bysykkel.feature.login.code

import android.view.View
import android.widget.EditText
import java.time.Duration
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.login.code.OneTimeCodeFragment
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.shows
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A wrong or an expired SMS code keeps the user on the code screen, logged out, with the server's reason. */
@RunWith(RobolectricTestRunner::class)
class OneTimeCodePresenterFactoryTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun wrongThenExpiredCodeIsRefused() {
        settle()
        // Starts logged out, so the final hasApiToken() check reflects only this flow.
        DataModelStore.getInstance().logout()
        val phone = "+4749990101"
        // Makes the number known to the stub; DefaultSmsCodePresenterTest shows that an unknown
        // number gets no code.
        Backend.server.loginToken(phone)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java,
            OnboardingActivity.createAuthIntent(RuntimeEnvironment.getApplication())).setup().get()
        fun current() = onboarding.supportFragmentManager.findFragmentById(R.id.fragment)
        onboarding.findViewById<View>(R.id.auth_login_button).performClick()
        settle()
        // The phone field takes the number without its +47 prefix.
        current()!!.requireView().findViewById<EditText>(R.id.et_phone_number).setText(phone.removePrefix("+47"))
        current()!!.requireView().findViewById<View>(R.id.loading_action_button).performClick()
        assertTrue(settleUntil { current() is OneTimeCodeFragment })
        val code = current()!!.requireView().findViewById<EditText>(R.id.et_sms_code)
        val submit = current()!!.requireView().findViewById<View>(R.id.loading_action_button)

        // Submits whichever of the two codes the stub did not send, so the code is wrong whatever
        // the stub generated.
        code.setText(if (Backend.server.lastSmsCode(phone) == "000000") "111111" else "000000")
        submit.performClick()
        assertTrue(settleUntil { shows(onboarding, onboarding.getString(R.string.error_login_wrong_sms_code)) })

        // Moves the stub's clock 11 minutes ahead, so the code that was right becomes expired; the
        // next submit must get the expiry error, not a login.
        Backend.server.advanceClock(Duration.ofMinutes(11))
        code.setText(Backend.server.lastSmsCode(phone))
        submit.performClick()
        assertTrue(settleUntil { shows(onboarding, onboarding.getString(R.string.platform_error_value_code_expired)) })
        // The refusal keeps the code screen in place instead of going on to the next activity.
        assertTrue(current() is OneTimeCodeFragment)
        assertFalse(DataModelStore.getInstance().hasApiToken())
    }
}
