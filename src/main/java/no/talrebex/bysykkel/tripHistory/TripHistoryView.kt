/*
 * Display callbacks the presenter uses for trips, summary statistics, and the empty, failed and
 * offline states.
 */
package no.talrebex.bysykkel.tripHistory

import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.TripHistoryItem

interface TripHistoryView {
    fun showTrips(trips: List<TripHistoryItem>)
    fun showLoadingFailed()
    fun setTripStatistics(personalSummary: PersonalSummary)
    fun showNoTrips()
    fun showOffline()
}
