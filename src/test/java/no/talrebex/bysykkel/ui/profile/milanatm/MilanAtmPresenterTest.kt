/*
 * Tests linking and unlinking a MilanAtmCard from the account screen's transit card row, which a
 * yearly pass makes available. The card form's action button is enabled once the id number, serial
 * number and fiscal code are filled. The same button first links the card to the user's partner
 * accounts and then, clicked again, unlinks it.
 */
package no.talrebex.bysykkel.ui.profile.milanatm

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MilanAtmPresenterTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun cardIsLinkedAndUnlinked() {
        Backend.server.loginToken("+4790000401")
        Backend.server.activateSubscription("+4790000401", "year")   // the yearly pass comes with the Milan ATM partner
        logIn("+4790000401")
        val profile = openProfile("")
        profile.findViewById<android.view.View>(R.id.milan_atm_row).performClick()   // the account screen's transit card row
        settle()
        val view = profile.supportFragmentManager.findFragmentByTag("MilanATMCard")!!.requireView()
        val action = view.findViewById<Button>(R.id.milan_atm_card_details_action_button)
        // Disabled while the three fields are empty; it enables only after all three are filled.
        assertFalse(action.isEnabled)
        view.findViewById<EditText>(R.id.milan_atm_id_number_input).setText("42")
        view.findViewById<EditText>(R.id.milan_atm_serial_number_input).setText("123456789")
        view.findViewById<EditText>(R.id.milan_atm_fiscal_code_input).setText("rssmra80a01f205x")
        assertTrue(action.isEnabled)

        action.performClick()
        settle(800)
        // single() requires exactly one MilanAtmCard among partnerAccounts after linking.
        val card = DataModelStore.getInstance().user!!.partnerAccounts.filterIsInstance<MilanAtmCard>().single()
        // The id number typed as "42" is stored as the card's saleDeviceId, 42.
        assertEquals(42, card.saleDeviceId)
        // After linking, the details text shows the serial number that was entered.
        assertTrue(view.findViewById<TextView>(R.id.milan_atm_card_details).text.contains("123456789"))

        // A second click on the same button unlinks, leaving no MilanAtmCard.
        action.performClick()
        settle(800)
        assertTrue(DataModelStore.getInstance().user!!.partnerAccounts.none { it is MilanAtmCard })
    }
}
