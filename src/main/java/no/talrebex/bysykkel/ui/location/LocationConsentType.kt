package no.talrebex.bysykkel.ui.location

/**
 * Why the location consent screen is shown: before the permission request, or after it was denied.
 */
enum class LocationConsentType {
    PERMISSIONS_RATIONALE,
    PERMISSIONS_DENIED_EXPLANATION
}
