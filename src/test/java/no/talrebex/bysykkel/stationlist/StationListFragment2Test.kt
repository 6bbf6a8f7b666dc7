/*
 * Opens the main screen against the test backend, places the user at Havna's coordinates and opens
 * the stations list dialog from the map. It then checks both ViewPager2 pages. "f0" and "f1" are
 * the tags FragmentStateAdapter gives the pages at positions 0 and 1. The first page lists nearby
 * stations with the closest on top. The second page holds the stations the server suggests.
 * Picking a row removes the dialog from the map's child fragments.
 */
package no.talrebex.bysykkel.stationlist

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.locate
import no.talrebex.bysykkel.onScreen
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationsMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationListFragment2Test {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun nearbyStationsAreListedClosestFirstAndPickingOneClosesTheList() {
        val map = openMain("+4790000702").get().stationsMap
        // The location matches Havna's coordinates, so Havna is expected as the first row.
        map.locate(68.1677, 14.6588)
        map.requireView().findViewById<ImageView>(R.id.btn_stations_list).performClick()
        // Gives the dialog and its first page time to be created and filled before their fragments
        // are looked up by tag.
        settle(1000)
        val dialog = map.childFragmentManager.findFragmentByTag("StationsList") as StationListFragment2
        val page = dialog.childFragmentManager.findFragmentByTag("f0") as StationListFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.rw_stations)
        assertEquals(4, list.adapter!!.itemCount)
        assertTrue(onScreen(list) && onScreen(list.getChildAt(1)))   // the next stations show below the closest
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Havna", first.findViewById<TextView>(R.id.station_title).text.toString())
        // Jumps to the second page without animation, so the "f1" fragment exists after the short
        // settle.
        dialog.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vp_station_list).setCurrentItem(1, false)
        settle(500)
        val recent = (dialog.childFragmentManager.findFragmentByTag("f1") as StationListFragment).requireView().findViewById<RecyclerView>(R.id.rw_stations)
        assertEquals(2, recent.adapter!!.itemCount)   // the server's suggested stations
        first.performClick()
        settle(500)
        // A null lookup means the dialog was dismissed by the row click.
        assertNull(map.childFragmentManager.findFragmentByTag("StationsList"))
    }
}
