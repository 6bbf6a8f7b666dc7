/*
 * Rides a vehicle against the test backend with a different phone number in each test, then checks
 * what the rider sees during and after the trip. Covered are the top banner and the foreground
 * service's notification, pausing and resuming, extra time at a full station, and the payment
 * status in the trip summary. Time passes by moving the backend's clock and letting the app's next
 * poll pick it up. settleUntil keeps the looper running until a condition holds or it gives up, so
 * assertions wrap it. Most tests end their trip with giveBack so the stations keep their bikes for
 * the other tests.
 */
package no.talrebex.bysykkel.ui.main

import android.app.NotificationManager
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.TripForegroundService
import no.talrebex.bysykkel.confirmLatestDialog
import no.talrebex.bysykkel.locate
import no.talrebex.bysykkel.model.Trip.TripStatus
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.settleUntil
import no.talrebex.bysykkel.pressAction
import no.talrebex.bysykkel.stationDetails
import no.talrebex.bysykkel.textsOf
import no.talrebex.bysykkel.shows
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationsMap
import no.talrebex.bysykkel.support.pause.PauseTutorialDialog
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.unlockFirstVehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActiveTripPresenterTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** Rides [phone] (with a card, which unlocking needs) from [station]. */
    private fun ride(phone: String, station: String = "1"): MainActivity {
        // Gives the rider a login token and a card on the backend before main opens, since
        // unlocking needs the card.
        Backend.server.loginToken(phone)
        Backend.server.addCard(phone)
        // Main opens with a monthly subscription, and then the first vehicle at the station is
        // unlocked.
        return openMainAs(phone, "month").also { it.unlockFirstVehicle(station) }
    }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Null when the store holds no current trip, which the payment tests use to see that the trip
     * has ended.
     */
    private fun status() = DataModelStore.getInstance().currentTrip?.tripStatus

    /** Ends the trip of [phone] with "End trip" at [station] (one with room), so the stations keep their bikes for the other tests. */
    private fun giveBack(main: MainActivity, phone: String, station: String) {
        val details = main.stationDetails(station)
        // Waits for the details sheet to offer "End trip", which shows the trip is known to it,
        // before pressing the action.
        assertTrue(settleUntil { textsOf(details.requireView()).contains(main.getString(R.string.end_trip)) })
        details.pressAction()
        // Finishes only once the backend itself has no active trip for the rider.
        assertTrue(settleUntil { Backend.server.activeTripId(phone) == null })
    }

    @Test
    fun theStartedTripIsPolledIntoTheBannerAndTheForegroundNotification() {
        val main = ride("+4790000801", "4")   // its one e-bike shows its charge
        val app = RuntimeEnvironment.getApplication()
        assertTrue(settleUntil { main.text(R.id.top_app_banner_title) == app.getString(R.string.enjoy_your_trip) })
        // The battery icon's drawable level carries the charge the backend reports for that
        // e-bike.
        assertEquals(8000, main.findViewById<android.widget.ImageView>(R.id.vehicle_battery_charge).drawable.level)
        // Starting the trip starts TripForegroundService. The test then builds the service from
        // that intent and runs its start command so it posts its foreground notification.
        val started = shadowOf(app).nextStartedService
        assertEquals(TripForegroundService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(TripForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // Five minutes on the backend's clock show up in the banner and in the notification only
        // after the next trip poll.
        Backend.server.advanceClock(Duration.ofMinutes(5))
        assertTrue(settleUntil { main.text(R.id.top_app_banner_title).contains("5") })
        // The notification is looked up by the id the service posts it under. Its text carries the
        // same minutes as the banner.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(-1583930446)
        assertTrue(notification.extras.getString("android.text")!!.contains("5"))
        giveBack(main, "+4790000801", "4")
    }

    @Test
    fun theTripPausesAfterThePrePauseInfoAndResumes() {
        val main = ride("+4790000802", "3")
        // Placing the user on the map is what lets the banner's action button become enabled.
        main.stationsMap.locate(68.1650, 14.6500)
        val action = main.findViewById<Button>(R.id.top_app_banner_action_button)
        assertTrue(settleUntil { action.isEnabled })
        action.performClick()
        settle()
        // The first click only opens the pre-pause information dialog. The trip is paused by that
        // dialog's own button.
        val info = main.supportFragmentManager.findFragmentByTag("PrePauseInfo") as PauseTutorialDialog
        info.requireView().findViewById<Button>(R.id.pause_trip_btn).performClick()
        // Both the trip status and the banner must show the pause before the same button is used
        // to resume.
        assertTrue(settleUntil { status() == TripStatus.ON_HOLD && main.text(R.id.top_app_banner_title).startsWith(main.getString(R.string.paused)) })
        action.performClick()
        assertTrue(settleUntil { status() == TripStatus.IN_PROGRESS })
        giveBack(main, "+4790000802", "3")
    }

    @Test
    fun extraTimeIsGrantedAtAFullStation() {
        val main = ride("+4790000803", "3")
        // 56 minutes of riding is what this test relies on to make station 2's details offer extra
        // time.
        Backend.server.advanceClock(Duration.ofMinutes(56))
        settle(1500)   // the trip's next poll brings its 56 minutes
        val details = main.stationDetails("2")
        val button = details.requireView().findViewById<Button>(R.id.action_button)
        assertTrue(settleUntil { button.isEnabled && button.text == main.getString(R.string.additional_minutes_get_extra_time) })
        button.performClick()
        // The granted extra time is stored before the banner shows it.
        assertTrue(settleUntil { DataModelStore.getInstance().lastKnownTripExtraTime != null })
        assertTrue(settleUntil { main.findViewById<TextView>(R.id.top_app_banner_extra_time).isShown })
        // the full station refuses the bike: the trip goes on
        main.onStationIdReceived("2")
        assertTrue(settleUntil { shows(main, main.getString(R.string.no_available_docks)) })
        // The refused bike leaves the trip still in progress, so it is ended at station 3 instead.
        assertEquals(TripStatus.IN_PROGRESS, status())
        giveBack(main, "+4790000803", "3")
    }

    /** Rides [phone] for 90 minutes and ends the trip at Havna; returns the summary's payment status. */
    private fun rideAndEnd(phone: String): Pair<MainActivity, () -> String> {
        val main = ride(phone)
        Backend.server.advanceClock(Duration.ofMinutes(90))
        settle(1500)
        // Reporting Havna's station id ends the trip there after 90 minutes on the backend's
        // clock.
        main.onStationIdReceived("1")
        // The lambda finds the summary's payment text again on each call, so settleUntil sees it
        // change as the order is settled.
        return main to { main.tripStateSheet.findViewById<TextView>(R.id.payment_status).text.toString() }
    }

    @Test
    fun aPaidTripSaysWhichCardWasCharged() {
        val phone = "+4790000808"
        val (main, payment) = rideAndEnd(phone)
        // The longer wait covers the trip being cleared from the store and the summary showing
        // that the payment is being processed.
        assertTrue(settleUntil(8000) { status() == null && payment() == main.getString(R.string.processing_payment) })
        Backend.server.markPaid(Backend.server.lastOrderId(phone))
        // Once the backend marks the order paid, the summary names the card's brand and last four
        // digits as the backend has them.
        assertTrue(settleUntil(8000) { payment() == main.getString(R.string.charged_your_card_ending_with, "Visa", "4242") })
    }

    @Test
    fun aFailedPaymentIsExplainedAndLeadsToTheOrders() {
        val phone = "+4790000807"
        val (main, payment) = rideAndEnd(phone)
        assertTrue(settleUntil(8000) { status() == null && payment() == main.getString(R.string.processing_payment) })
        Backend.server.markFailed(Backend.server.lastOrderId(phone))
        assertTrue(settleUntil(8000) { payment().endsWith(main.getString(R.string.platform_error_processing_error)) })
        // The failed payment also raises a dialog, which is confirmed first.
        confirmLatestDialog()
        main.tripStateSheet.findViewById<Button>(R.id.payment_status_cta).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, next.component!!.className)
        // The summary's call to action opens the profile on its Orders subscreen.
        assertEquals("Orders", next.getStringExtra("EXTRA_PROFILE_SUBSCREEN"))
    }
}
