/*
 * Follows a logged-out user from the splash screen into onboarding's login form, opens the country
 * picker from the country code and picks Sweden. The picker is started for a result, so the test
 * builds it from the requested intent and feeds its result back into onboarding. The code field
 * then shows Sweden's calling code.
 */
package no.talrebex.bysykkel.ui.authentication.selectcountry

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationSelectCountryActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun pickedCountryGivesThePhoneNumberItsCode() {
        settle()
        // Logging out makes the splash screen send the user to onboarding, which is built from the
        // intent the splash started.
        DataModelStore.getInstance().logout()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        onboarding.findViewById<View>(R.id.auth_login_button).performClick()
        settle()
        val code = onboarding.findViewById<TextView>(R.id.tv_country_code)
        // Norway's code is the default before anything is picked.
        assertEquals("+47", code.text.toString())
        code.performClick()

        val request = shadowOf(onboarding).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AuthenticationSelectCountryActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_country_list)
        // Rows without a country name TextView are read as "-", so a row that is not a country
        // still keeps its place in the list.
        val names = (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.tv_country_name)?.text ?: "-").toString() }
        // The first three rows are followed by a row with no country name, and then Austria.
        assertEquals(listOf("Denmark", "Norway", "Sweden", "-", "Austria"), names.take(5))
        // The click uses the index found in the names, so it hits the Sweden row wherever it
        // appears on screen.
        list.getChildAt(names.indexOf("Sweden")).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Robolectric does not pass the result back on its own, so the picker's result intent is
        // handed to onboarding by hand.
        shadowOf(onboarding).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("+46", code.text.toString())
    }
}
