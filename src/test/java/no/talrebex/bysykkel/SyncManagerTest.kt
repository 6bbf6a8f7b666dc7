/*
 * Starts the app as the launcher would and checks what SyncManager loads. It reaches SyncManager's
 * private stationsRepository by reflection to read the stations.
 */
package no.talrebex.bysykkel

import android.app.Activity
import no.talrebex.bysykkel.state.StationRegistry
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
class SyncManagerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** App, then SplashActivity and the screen it opens (whose start marks the network up and starts the sync). */
    private fun startApp(): StationRegistry {
        settle()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash must start a next activity with an explicit component, or the !! fails.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
        val app = RuntimeEnvironment.getApplication() as App
        // Depends on the private field keeping this name and type.
        return SyncManager::class.java.getDeclaredField("stationsRepository").apply { isAccessible = true }
            .get(app.synchroniser) as StationRegistry
    }

    @Test
    fun appStartLoadsSystemStationsAndProducts() {
        // Logs out first, so the start runs with no rider.
        DataModelStore.getInstance().logout()
        val stations = startApp()
        val store = DataModelStore.getInstance()
        // Polls until stations, city name and products are all loaded.
        assertTrue(settleUntil { stations.stations.size == 4 && store.cityName.isNotEmpty() && store.purchasableProducts.isNotEmpty() })
        assertEquals("Skrova", store.cityName)
        assertEquals(listOf("Havna", "Skolen", "Kirka", "Butikken"), stations.stations.map { it.title })
        assertEquals(listOf("day", "month", "year"), store.purchasableProducts.map { it.id })
    }

    @Test
    fun requiredUpgradeStopsTheSync() {
        // Any build number is below this minimum. The finally block puts it back, so other tests
        // on the shared server can sync.
        Backend.server.setMinimumBuild(Int.MAX_VALUE)
        try {
            val stations = startApp()
            assertTrue(settleUntil { ConnectionStatus.isConnected })
            // The test waits for a connection first, so the sync had its chance to start, then
            // waits briefly before checking that nothing was loaded.
            settle(500)
            assertTrue(stations.stations.isEmpty())
        } finally {
            Backend.server.setMinimumBuild(0)
        }
    }
}
