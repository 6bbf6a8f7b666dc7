package no.talrebex.bysykkel.ui.onboarding.profile

import android.view.View
import android.widget.EditText
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.serverUser
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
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
class ProfileDataFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun userWhoAgreedFillsNameEmailBirthYearGenderAndZipCodeAsTheServerRequires() {
        settle()
        val phone = "+4749990301"
        val token = Backend.server.loginToken(phone)
        DataModelStore.getInstance().loginUser(User().apply { id = Backend.server.userId(phone); agreedToTerms = true }, token)
        val app = RuntimeEnvironment.getApplication() as App
        var accepted = false
        app.bysykkelService.acceptTerms().subscribe { accepted = true }
        assertTrue(settleUntil { accepted })
        app.forceSync()
        assertTrue(settleUntil { OpeningHoursHolder.overrideOpen.get() })

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertTrue(onboarding.supportFragmentManager.findFragmentById(R.id.fragment) is ProfileDataFragment)
        fun type(id: Int, text: String) = onboarding.findViewById<EditText>(id).setText(text)
        fun next() = onboarding.findViewById<View>(R.id.btn_next).also { assertTrue(it.isEnabled && onScreen(it)) }.performClick()
        type(R.id.et_first_name, "Ola"); type(R.id.et_last_name, "Nordmann"); next()
        type(R.id.et_email, "ola@example.org"); next()
        type(R.id.et_birth_year, "1990"); next()
        onboarding.findViewById<View>(R.id.tv_gender_female).performClick(); next()
        type(R.id.et_zip_code, "8326"); next()

        assertTrue(settleUntil { shadowOf(onboarding).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        val user = serverUser()
        assertEquals("Ola Nordmann", user.name)
        assertEquals("ola@example.org", user.email)
        assertEquals("1990", user.yearOfBirth)
        assertEquals(MemberGender.FEMALE, user.gender)
        assertEquals("8326", user.postalCode)
    }
}
