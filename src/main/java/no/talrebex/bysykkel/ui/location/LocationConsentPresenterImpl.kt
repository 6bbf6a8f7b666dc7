package no.talrebex.bysykkel.ui.location

/**
 * Shows the explanation for the consent type; the confirm button asks for the permission (or, after
 * a denial, opens the app settings), and the screen closes with the result.
 */
class LocationConsentPresenterImpl : LocationPermissionView {

    private var view: LocationConsentView? = null
    private var type = LocationConsentType.PERMISSIONS_RATIONALE
    private var isRationaleVisible = false

    override fun setConsentView(consentview: LocationConsentView) {
        view = consentview
        consentview.showExplanation(type, isRationaleVisible)
    }

    override fun setConsentType(type: LocationConsentType) {
        this.type = type
        view?.showExplanation(type, isRationaleVisible)
    }

    override fun setRationaleVisible(isVisible: Boolean) {
        isRationaleVisible = isVisible
        view?.showExplanation(type, isRationaleVisible)
    }

    override fun showPermissionRequest() {
        when (type) {
            LocationConsentType.PERMISSIONS_RATIONALE -> view?.launchPermissionRequest()
            LocationConsentType.PERMISSIONS_DENIED_EXPLANATION -> view?.openAppSettings()
        }
    }

    override fun onActivityResult(result: Boolean) {
        view?.finishWithResult(result)
    }
}
