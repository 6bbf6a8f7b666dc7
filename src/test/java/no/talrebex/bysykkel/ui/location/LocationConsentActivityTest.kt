package no.talrebex.bysykkel.ui.location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Button
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.settle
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

    @Test
    fun deniedPermissionOnTheMapOpensTheExplanationThatAsksAgain() {
        val main = openMain("+4790000704").get()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions.single())
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        val explanation = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LocationConsentActivity::class.java.name, explanation.component!!.className)
        assertEquals("PERMISSIONS_DENIED_EXPLANATION", explanation.getStringExtra("EXTRA_CONSENT_TYPE"))

        val consent = Robolectric.buildActivity(LocationConsentActivity::class.java,
            LocationConsentActivity.createIntent(main, LocationConsentType.PERMISSIONS_RATIONALE, false)).setup().get()
        settle()
        ((consent.supportFragmentManager.fragments.single().requireView() as android.view.ViewGroup).getChildAt(1) as Button).performClick()
        val request = shadowOf(consent).lastRequestedPermission
        consent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        assertTrue(consent.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
    }
}
