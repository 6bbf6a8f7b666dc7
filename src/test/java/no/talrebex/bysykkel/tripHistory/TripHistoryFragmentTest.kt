/*
 * Drives the profile's trip history against the test backend, once with a rider who has twelve
 * trips and once offline for a rider with none. The first test checks that pages load as the list
 * is scrolled and that an empty page ends loading without showing the empty-state message. The
 * second checks that the offline message offers a retry, and that the retry reports that there are
 * no trips yet.
 */
package no.talrebex.bysykkel.tripHistory

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openMainAs
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.startedFrom
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripHistoryFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun tripsAreShownPageByPageUntilTheEnd() {
        val phone = "+4790000121"
        // Prepares the rider on the backend: a login token, a monthly subscription and twelve
        // rides from station "3".
        Backend.server.loginToken(phone)
        Backend.server.activateSubscription(phone, "month")
        repeat(12) { Backend.server.rideTrip(phone, "3", 20) }
        // Main asks for the trip history and starts ProfileActivity. That started intent is then
        // run so the fragment tagged "TripHistory" can be read.
        val view = startedFrom<ProfileActivity>(openMainAs(phone).apply { openTripHistory() })
                .supportFragmentManager.findFragmentByTag("TripHistory")!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rv_trip_history)
        // The total comes from the server, so it shows all 12 trips while only the first page is
        // listed.
        assertEquals("12", view.findViewById<TextView>(R.id.total_trip_count).text)
        assertEquals(11, list.adapter!!.itemCount)          // this month's header and the first page of 10
        assertTrue(onScreen(list.getChildAt(0)) && onScreen(list.getChildAt(2)))   // the header and the first trips show

        list.scrollBy(0, 2000); settle(1000)                // near the end: page 2 is fetched
        // 1 header + 10 trips + the remaining 2 = 13 rows.
        assertEquals(13, list.adapter!!.itemCount)
        list.scrollBy(0, 2000); settle(1000)                // page 3 is empty: the end, and not "no trips"
        list.scrollBy(0, 2000); settle(1000)
        assertEquals(13, list.adapter!!.itemCount)
        // The hidden status container shows that the empty last page did not switch to a "no
        // trips" or error state.
        assertEquals(View.GONE, view.findViewById<View>(R.id.trip_history_status_container).visibility)
    }

    @Test
    fun offlineOffersARetryThatFindsNoTripsYet() {
        logIn("+4790000122")
        SessionState.setLoggedIn(false)                     // offline, as NetworkStateCallback.onLost leaves it
        // The profile opens straight on the trip history subscreen.
        val view = openProfile("TripHistory").supportFragmentManager.findFragmentByTag("TripHistory")!!.requireView()
        val status = view.findViewById<TextView>(R.id.trip_history_status_text)
        val retry = view.findViewById<Button>(R.id.trip_history_status_action_btn)
        assertEquals(view.context.getString(R.string.reachability_no_connection), status.text)
        // The retry button is shown only alongside the offline message.
        assertEquals(View.VISIBLE, retry.visibility)

        retry.performClick()                                // back online (the activity's start saw the network)
        settle(800)
        // After the retry reaches the server, the rider's empty history shows the first-trip
        // message and the retry button goes away.
        assertEquals(view.context.getString(R.string.trip_history_complete_first_trip), status.text)
        assertEquals(View.GONE, retry.visibility)
    }
}
