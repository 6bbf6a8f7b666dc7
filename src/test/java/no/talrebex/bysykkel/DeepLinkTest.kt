/*
 * Checks DeepLink on Robolectric's Android classes: which skrova-bike: paths pick which
 * destination, and which intents yield a link at all.
 */
package no.talrebex.bysykkel

import android.content.Intent
import android.net.Uri
import no.talrebex.bysykkel.DeepLink.DeepLinkDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @Test
    fun destinationsAndStationId() {
        assertEquals(DeepLinkDestination.STATION_MAP, DeepLink("skrova-bike:stations").destination)
        val station = DeepLink("skrova-bike:stations/42")
        assertEquals(DeepLinkDestination.SINGLE_STATION_DETAIL, station.destination)
        // The station id is taken from the last path segment and kept as a string.
        assertEquals("42", station.lastPathSegment)
        assertEquals(DeepLinkDestination.TRIP_HISTORY, DeepLink("skrova-bike:trips").destination)
        assertEquals(DeepLinkDestination.PROFILE, DeepLink("skrova-bike:profile").destination)
        // A path with no matching destination leaves destination null instead of failing.
        assertNull(DeepLink("skrova-bike:nowhere").destination)
    }

    @Test
    fun onlyViewIntentsWithDataAreDeepLinks() {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("skrova-bike:trips"))
        assertEquals("skrova-bike:trips", DeepLink.fromViewIntent(view)!!.uri)
        // The same data under ACTION_MAIN gives null, so only the view action counts.
        assertNull(DeepLink.fromViewIntent(Intent(Intent.ACTION_MAIN, Uri.parse("skrova-bike:trips"))))
        val extra = Intent().putExtra("DEEPLINK_INTENT_KEY", "skrova-bike:profile")
        assertEquals("skrova-bike:profile", DeepLink.fromIntentExtra(extra)!!.uri)
        // A second read of the same intent is expected to give null, so reading the extra consumes
        // it.
        assertNull(DeepLink.fromIntentExtra(extra))
    }
}
