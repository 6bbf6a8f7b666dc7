/*
 * Opens the main screen against the test backend and reads the GeoJSON sources that the map's
 * circle and symbol layers draw from. Before a selection, every station is drawn as a circle.
 * Selecting one moves it to the symbol source, whose text shows the backend's vehicle count. A
 * separate test checks that recreating the activity leaves exactly one map fragment.
 */
package no.talrebex.bysykkel.stationmap

import android.os.Looper
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import java.time.Duration
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationsMap
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StationsMapFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    private fun features(map: StationsMapFragment, source: String): List<Feature> {
        var style: Style? = null
        // The style comes only through two nested callbacks. The settle that follows lets them
        // run, and the !! on the next line fails the test if they have not.
        map.requireView().findViewById<MapView>(R.id.mapview).getMapAsync { it.getStyle { loaded -> style = loaded } }
        settle(100)
        return (style!!.getSource(source) as FeatureCollection).features()!!
    }

    @Test
    fun stationsAreDrawnAndTheSelectedOneShowsItsCount() {
        val phone = "+4790000701"
        val controller = openMain(phone)
        val main = controller.get()
        val map = main.stationsMap
        // Four stations, all drawn as circles, before anything is selected.
        assertEquals(4, features(map, "mapbox-android-circle-source").size)

        main.selectStation("1")
        // Selection happens after a delay on the main looper, so the looper is idled a second
        // before the sources are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle(500)
        // One circle fewer: the selected station is drawn by the symbol source instead.
        assertEquals(3, features(map, "mapbox-android-circle-source").size)
        assertEquals(Backend.server.availableVehicles("1").toString(), features(map, "mapbox-android-symbol-source").single().getStringProperty("text-field"))

    }

    @Test
    fun aRecreatedScreenKeepsOneMap() {
        val controller = openMain("+4790000709")
        controller.recreate()                          // e.g. the phone is turned
        settle(1000)
        // Only one StationsMapFragment may remain after recreation, not one from each activity
        // instance.
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<StationsMapFragment>().size)
    }
}
