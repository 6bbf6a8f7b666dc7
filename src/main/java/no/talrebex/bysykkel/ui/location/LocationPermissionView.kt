/*
 * Declares the view side of location permission handling, which also receives the permission
 * request's Boolean result as an activity result callback.
 */
package no.talrebex.bysykkel.ui.location

import androidx.activity.result.ActivityResultCallback

interface LocationPermissionView : ActivityResultCallback<Boolean> {

    fun setConsentView(consentview: LocationConsentView)

    fun showPermissionRequest()

    fun setConsentType(type: LocationConsentType)

    fun setRationaleVisible(isVisible: Boolean)
}
