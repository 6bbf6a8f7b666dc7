/*
 * Tests the profile edit screen opened from the account tab's edit row. The save action in the
 * toolbar menu is hidden until a field changes, is enabled only for a valid email and birth year,
 * and saving writes name and email to the store's user. Screen wraps the fragment's view: it holds
 * the save menu item and types into fields, settling after each one.
 * OpeningHoursHolder.overrideOpen turns on the required-email rule, and the @After hook turns it
 * off again.
 */
package no.talrebex.bysykkel.ui.profile.edit

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.OpeningHoursHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileEditViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @After
    fun emailOptional() = OpeningHoursHolder.overrideOpen.set(false)

    private class Screen(val view: View) {
        // The MenuItem is looked up once when the Screen is built and read again after each
        // change, so its visible and enabled flags are current at each assertion.
        val save = view.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.profile_edit_save_action)!!
        // Each setText is followed by settle(100), so validation has run before the next assertion
        // reads the save item.
        fun type(id: Int, text: String) { view.findViewById<EditText>(id).setText(text); settle(100) }
    }

    /** Opens the edit screen from the account tab's edit row. */
    private fun openEdit(phone: String): Screen {
        logIn(phone)
        val activity = openProfile("")
        activity.findViewById<View>(R.id.account_edit_profile).performClick(); settle()
        return Screen(activity.supportFragmentManager.findFragmentByTag("ProfileEdit")!!.requireView())
    }

    @Test
    fun editedProfileIsSaved() {
        val screen = openEdit("+4790000021")
        // The untouched form hides the save action.
        assertFalse(screen.save.isVisible)
        screen.type(R.id.profile_edit_name_input, "Kari Nordmann")
        screen.type(R.id.profile_edit_email_input, "kari@example.org")
        assertTrue(screen.save.isVisible && screen.save.isEnabled)
        // The save is triggered through the menu's identifier action, the same path as tapping the
        // toolbar item.
        screen.view.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.profile_edit_save_action, 0)
        settle(600)
        assertEquals("Kari Nordmann", DataModelStore.getInstance().user!!.name)
        assertEquals("kari@example.org", DataModelStore.getInstance().user!!.email)
        // After saving, the action is hidden again, as it was for the untouched form.
        assertFalse(screen.save.isVisible)
    }

    @Test
    fun emailAndBirthYearAreChecked() {
        val screen = openEdit("+4790000022")
        // The input sits two levels below its TextInputLayout, whose helper text carries the
        // validation message.
        val emailLayout = screen.view.findViewById<EditText>(R.id.profile_edit_email_input).parent.parent as TextInputLayout
        screen.type(R.id.profile_edit_email_input, "not-an-address")
        assertFalse(screen.save.isEnabled)
        assertEquals(screen.view.context.getString(R.string.onboarding_profile_data_email_hint), emailLayout.helperText)
        screen.type(R.id.profile_edit_email_input, "ok@example.org")
        assertTrue(screen.save.isEnabled)
        // Each of these three years must disable saving; year is passed as the assertion message,
        // so a failure names the case.
        for (year in listOf("1899", "3000", "19x0")) {
            screen.type(R.id.profile_edit_birth_year_input, year)
            assertFalse(year, screen.save.isEnabled)
        }
        screen.type(R.id.profile_edit_birth_year_input, "1990")
        assertTrue(screen.save.isEnabled)
        // A blank email passes unless the system requires one.
        OpeningHoursHolder.overrideOpen.set(true)
        screen.type(R.id.profile_edit_email_input, "")
        assertFalse(screen.save.isEnabled)
        assertEquals(screen.view.context.getString(R.string.input_required), emailLayout.helperText)
    }
}
