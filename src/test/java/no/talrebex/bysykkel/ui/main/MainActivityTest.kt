/*
 * Tests MainActivity's routing of the app's deep links and its reaction to a server that requires
 * a newer build. Each link goes to the splash screen as a VIEW intent. The splash must start
 * MainActivity, which the test builds from that intent, and main then either stays on the map,
 * selects a station, or starts ProfileActivity with or without a subscreen. For the upgrade case
 * the backend's minimum build is raised and a sync is forced, so main starts ErrorActivity with
 * the upgrade message. A finally block lowers the minimum and syncs again so later tests are not
 * sent to the error screen.
 */
package no.talrebex.bysykkel.ui.main

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stationsMap
import no.talrebex.bysykkel.textsOf
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** Opens [link] as the system does (a VIEW intent to SplashActivity) and starts MainActivity as the splash screen asks. */
    private fun openLink(link: String): MainActivity {
        // a rider who agreed to the terms and gave the email the stand-in asks for (main's sync replaces the user)
        DataModelStore.getInstance().user!!.apply { agreedToTerms = true; email = "rider@example.org" }
        // The link goes to SplashActivity, which must pass it on by starting MainActivity. Main is
        // then built from that started intent and given time to act on it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { settle(1500) }
    }

    /** The next activity [activity] started, leaving out the permission requests. */
    private fun startedBy(activity: android.app.Activity): Intent? = generateSequence { shadowOf(activity).nextStartedActivity }
        .firstOrNull { it.action != android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS }

    @Test
    fun deepLinksRouteThroughSplashIntoMain() {
        settle()
        // Settling first lets earlier work finish before this rider is logged in.
        logIn("+4790000771")

        assertNull(startedBy(openLink("skrova-bike:stations")))   // the map is the default view

        val station = openLink("skrova-bike:stations/2")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))   // main selects it a second later
        settle(500)
        val details = station.stationsMap.childFragmentManager.findFragmentById(R.id.station_details_fragment)!!.requireView()
        // Station "2" in the link opens the details of the station titled Skolen.
        assertEquals("Skolen", details.findViewById<TextView>(R.id.tv_station_title).text.toString())

        val trips = startedBy(openLink("skrova-bike:trips"))!!
        // The trips link opens the profile on its trip history subscreen.
        assertEquals(ProfileActivity::class.java.name, trips.component!!.className)
        assertEquals("TripHistory", trips.getStringExtra("EXTRA_PROFILE_SUBSCREEN"))
        val profile = startedBy(openLink("skrova-bike:profile"))!!
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        // The plain profile link opens the profile with no subscreen.
        assertNull(profile.getStringExtra("EXTRA_PROFILE_SUBSCREEN"))
    }

    @Test
    fun aRequiredUpgradeOpensTheErrorScreen() {
        settle()
        logIn("+4790000772")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(1500)
        val app = RuntimeEnvironment.getApplication() as App
        // No build can reach Int.MAX_VALUE, so the next sync must demand an upgrade.
        Backend.server.setMinimumBuild(Int.MAX_VALUE)
        try {
            app.forceSync()
            settle(1000)
            // Main reacts to the sync by starting ErrorActivity, which is built to read its
            // message.
            val next = startedBy(main)!!
            assertEquals(ErrorActivity::class.java.name, next.component!!.className)
            val error = Robolectric.buildActivity(ErrorActivity::class.java, next).setup().get()
            assertTrue(app.getString(R.string.error_app_upgrade_required) in textsOf(error.window.decorView))
        } finally {
            // Lowering the minimum to 0 and syncing again lets the app return to normal for the
            // tests that follow.
            Backend.server.setMinimumBuild(0)
            app.forceSync()
            settle(1000)
        }
    }
}
