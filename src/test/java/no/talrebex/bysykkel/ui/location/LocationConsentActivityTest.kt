/*
 * Covers the location consent screen along two paths. In the first, main asks for fine location,
 * the rider refuses, and main starts LocationConsentActivity for a result. The screen sends the
 * rider to the app's system settings, finishes with RESULT_OK once the permission is granted and
 * the activity resumes, and main then tracks the user's location. In the second, the rationale
 * screen asks for the permission itself and finishes with RESULT_OK when it is granted.
 */
package no.talrebex.bysykkel.ui.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Button
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.shows
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.startMain
import no.talrebex.bysykkel.stationsMap
import no.talrebex.bysykkel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationConsentActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /**
     * Reads the map presenter's tracking flag, which the assertions use as "the map follows the
     * user".
     */
    private val MainActivity.locationOn get() = stationsMap.presenter.isLocationTrackingActive()

    @Test
    fun deniedPermissionOnTheMapExplainsAndSendsToTheSettingsThenTheMapFollowsTheUser() {
        val main = openMain("+4790000704").get()
        val asked = shadowOf(main).lastRequestedPermission
        // Opening main asks for exactly one permission, fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        // Refusing the permission makes main start the consent screen for a result.
        val explanation = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LocationConsentActivity::class.java.name, explanation.component!!.className)

        val controller = Robolectric.buildActivity(LocationConsentActivity::class.java, explanation).setup()
        val consent = controller.get()
        settle()
        assertTrue(shows(consent, consent.getString(R.string.location_access_denied_unlock_bike_description)))
        ((consent.supportFragmentManager.fragments.single().requireView() as android.view.ViewGroup).getChildAt(1) as Button).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(consent).nextStartedActivity.action)
        shadowOf(consent.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Pausing and resuming mimics coming back from the settings, where the permission was
        // granted on the line above.
        controller.pause().resume()   // back from the settings
        assertTrue(consent.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)

        // The consent screen's result is passed to main by hand, since Robolectric does not
        // deliver it.
        shadowOf(main).receiveResult(explanation, Activity.RESULT_OK, null)
        settle()
        assertTrue(main.locationOn)
        // A fresh main opened while the permission is already granted follows the user after
        // settling, with no consent screen.
        assertTrue(startMain().get().also { settle(1500) }.locationOn)   // a rider who has granted it opens the map
    }

    @Test
    fun theRationaleAsksForThePermission() {
        // The same activity opened as a permissions rationale, whose button asks for the
        // permission instead of opening the settings.
        val consent = Robolectric.buildActivity(LocationConsentActivity::class.java, LocationConsentActivity.createIntent(
            org.robolectric.RuntimeEnvironment.getApplication(), LocationConsentType.PERMISSIONS_RATIONALE, false)).setup().get()
        settle()
        ((consent.supportFragmentManager.fragments.single().requireView() as android.view.ViewGroup).getChildAt(1) as Button).performClick()
        val request = shadowOf(consent).lastRequestedPermission
        // Granting the permission is delivered by hand, and the screen finishes with RESULT_OK.
        consent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        assertTrue(consent.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
    }
}
