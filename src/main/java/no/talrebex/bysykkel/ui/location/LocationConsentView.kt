package no.talrebex.bysykkel.ui.location

/**
 * The location consent screen as its presenter drives it.
 */
interface LocationConsentView {

    fun showExplanation(type: LocationConsentType, isRationaleVisible: Boolean)

    fun launchPermissionRequest()

    fun openAppSettings()

    fun finishWithResult(granted: Boolean)
}
