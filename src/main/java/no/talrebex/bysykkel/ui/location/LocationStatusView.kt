/*
 * Lets callers show a location-disabled state or hide the location status view.
 */
package no.talrebex.bysykkel.ui.location

interface LocationStatusView {

    fun showLocationDisabled()

    fun hide()
}
