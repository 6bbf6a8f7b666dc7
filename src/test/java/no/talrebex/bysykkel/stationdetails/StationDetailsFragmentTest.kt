/*
 * Drives the station details panel for station 1 in MainActivity against the backend stub. A
 * subscriber inside opening hours sees the vehicle rows and price matrix, switches to e-bikes, and
 * opens and cancels vehicle selection. A rider with no subscription is sent to the product list.
 * Outside opening hours the panel shows only counts, and its action opens walking directions
 * through a VIEW intent. Each test logs in with its own phone number.
 */
package no.talrebex.bysykkel.stationdetails

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.time.LocalTime
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.pressAction
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationDetails
import no.talrebex.bysykkel.startedFrom
import no.talrebex.bysykkel.textsOf
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StationDetailsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** Opens MainActivity as a subscriber with a card, stands at Havna and selects it as a marker click does. */
    private fun havnaDetails(phone: String, product: String? = "month", before: () -> Unit = {}): StationDetailsFragment {
        Backend.server.loginToken(phone)
        // The user gets a card on the stub; openMainAs then subscribes the product, if one is
        // given, and logs in.
        Backend.server.addCard(phone)
        return openMainAs(phone, product).also { before() }.stationDetails("1")
    }

    /**
     * The texts of each row of the vehicle list, in layout order, for example ["3 bikes", "60 min
     * included, NOK15.00/15 min"].
     */
    private fun rows(view: View) = view.findViewById<ViewGroup>(R.id.list_of_items).let { list -> (0 until list.childCount).map { textsOf(list.getChildAt(it)) } }

    /** Sets the stand-in's opening hours and lets the app fetch them as it does on coming to the foreground. */
    private fun openingHours(opens: LocalTime, closes: LocalTime) {
        Backend.server.setOpeningHours(opens, closes)
        (RuntimeEnvironment.getApplication() as App).bysykkelService.getSystemMetadataUpdates().observeOn(AndroidSchedulers.mainThread())
            .subscribe { update -> DataModelStore.getInstance().applySystemMetadataUpdate(update) }
        settle(500)
    }

    @Test
    fun insideOpeningHoursTheRiderPicksACategoryAndSeesItsPrices() {
        val details = havnaDetails("+4790000707")
        val view = details.requireView()
        val action = view.findViewById<Button>(R.id.action_button)
        // Inside opening hours, each category row has a count and a price text, and the e-bike
        // price text is empty.
        assertEquals(listOf(listOf("3 bikes", "60 min included, NOK15.00/15 min"), listOf("2 e-bikes", "")), rows(view))
        assertEquals(listOf("Unlock", "Included", "0 - 60 min", "Included", "60+ min", "NOK15.00 / 15 min"), textsOf(view.findViewById(R.id.price_matrix_container)))
        assertEquals("Select bike", action.text.toString())
        // After the pricing label is tapped, the matrix container must be shown.
        view.findViewById<View>(R.id.pricing_details_label).performClick()
        assertTrue(view.findViewById<View>(R.id.price_matrix_container).isShown)

        // The second row is the e-bike category; selecting it switches the matrix and the button
        // text.
        view.findViewById<ViewGroup>(R.id.list_of_items).getChildAt(1).performClick()
        settle(200)
        assertEquals(listOf("Unlock", "NOK10.00"), textsOf(view.findViewById(R.id.price_matrix_container)).take(2))
        assertEquals("Select e-bike", action.text.toString())
        // pressAction asserts the button is shown and enabled before it clicks.
        details.pressAction()
        val vehicles = details.requireActivity().supportFragmentManager.findFragmentByTag("VehicleSelection")!!
        // Cancelling the vehicle selection must leave the action button shown and enabled again.
        vehicles.requireView().findViewById<View>(R.id.vehicle_selection_cancel_btn).performClick()
        settle(500)
        assertTrue(action.isShown && action.isEnabled)
    }

    @Test
    fun withoutASubscriptionTheButtonOpensTheProducts() {
        // product = null logs in without any subscription.
        val details = havnaDetails("+4793110001", product = null)
        val action = details.requireView().findViewById<Button>(R.id.action_button)
        assertEquals(details.getString(R.string.buy_subscription), action.text.toString())
        action.performClick()
        // startedFrom skips started intents until one targets OnboardingActivity, then builds that
        // activity.
        val onboarding = startedFrom<OnboardingActivity>(details.requireActivity())
        assertTrue(onboarding.supportFragmentManager.findFragmentById(R.id.fragment) is ProductsFragment)
    }

    @Test
    fun outsideOpeningHoursTheStationIsInfoOnlyWithWalkingDirections() {
        // The opening hours live on the shared stub, so finally resets them to the whole day for
        // the other tests.
        try {
            // The window from 00:00 to 00:01 leaves the station closed at almost every time of
            // day.
            val view = havnaDetails("+4790000708") { openingHours(LocalTime.of(0, 0), LocalTime.of(0, 1)) }.requireView()
            // While closed, the rows lose their price texts and a third row shows how many are
            // available.
            assertEquals(listOf(listOf("3 bikes"), listOf("2 e-bikes"), listOf("3 available")), rows(view))
            // 0 m because stationDetails placed the rider exactly at station 1's coordinates.
            assertEquals("0 m away", view.findViewById<TextView>(R.id.bottom_text).text.toString())
            val maps = ComponentName("com.example.maps", "com.example.maps.Directions")
            // Registers an activity for https VIEW intents, so the directions button finds a
            // handler to start.
            shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
                addActivityIfNotPresent(maps)
                addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
            }
            view.findViewById<View>(R.id.bottom_text_action_btn).performClick()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // Reads started activities in order until the first VIEW intent and skips any others
            // before it.
            val directions = generateSequence { app.nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }.data!!
            // The destination is station 1's latitude and longitude, as stationDetails used them.
            assertEquals("68.1677,14.6588", directions.getQueryParameter("destination"))
            assertEquals("walking", directions.getQueryParameter("travelmode"))
            assertNull(directions.getQueryParameter("layer"))
        } finally {
            openingHours(LocalTime.MIN, LocalTime.MAX)
        }
    }
}
