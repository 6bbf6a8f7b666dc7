/*
 * Gives the two priority levels for BikeRentalView.showBanner.
 */
package no.talrebex.bysykkel.stationdetails

enum class DisplayPriority {
    PRIMARY, SECONDARY
}
