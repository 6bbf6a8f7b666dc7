/*
 * Signs a new rider in by SMS code and waits for opening hours and the configuration. It then
 * accepts the terms with the third-party data consent ticked and steps through the profile form
 * one screen at a time: name, email, birth year, gender and zip code. Once the app moves on to the
 * main screen, the test reads the user back from the backend and checks every field and both
 * agreements.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.view.View
import android.widget.EditText
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.logInWithSmsCode
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.serverUser
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.startedFrom
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileDataFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun riderWhoAcceptsTheTermsWithConsentFillsNameEmailBirthYearGenderAndZipCodeAsTheServerRequires() {
        val login = logInWithSmsCode("49990301")
        // Waits until opening hours are forced open and the configuration has arrived, both before
        // the terms screen is used.
        assertTrue(settleUntil { OpeningHoursHolder.overrideOpen.get() && DataModelStore.getInstance().configuration != null })
        val onboarding = startedFrom<OnboardingActivity>(login)   // the terms: the rider consents to sharing data and accepts
        // Ticking the consent box before accepting is what makes agreedToSendDataToThirdParties
        // true on the server at the end.
        onboarding.findViewById<View>(R.id.consent_send_data_out).performClick()
        onboarding.findViewById<View>(R.id.btn_accept_tos).performClick()
        assertTrue(settleUntil { onboarding.supportFragmentManager.findFragmentById(R.id.fragment) is ProfileDataFragment })
        fun type(id: Int, text: String) = onboarding.findViewById<EditText>(id).setText(text)
        // Each step asserts that the next button is enabled and on screen before clicking, so a
        // rejected field fails at its own step.
        fun next() = onboarding.findViewById<View>(R.id.btn_next).also { assertTrue(it.isEnabled && onScreen(it)) }.performClick()
        type(R.id.et_first_name, "Ola"); type(R.id.et_last_name, "Nordmann"); next()
        type(R.id.et_email, "ola@example.org"); next()
        type(R.id.et_birth_year, "1990"); next()
        onboarding.findViewById<View>(R.id.tv_gender_female).performClick(); next()
        type(R.id.et_zip_code, "8326"); next()

        // peekNextStartedActivity leaves the intent queued, so the nextStartedActivity call below
        // still returns it.
        assertTrue(settleUntil { shadowOf(onboarding).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        val user = serverUser()
        assertEquals("Ola Nordmann", user.name)
        assertEquals("ola@example.org", user.email)
        // The birth year comes back from the server as a string, not a number.
        assertEquals("1990", user.yearOfBirth)
        assertEquals(MemberGender.FEMALE, user.gender)
        assertEquals("8326", user.postalCode)
        assertTrue(user.agreedToTerms && user.agreedToSendDataToThirdParties)
    }
}
