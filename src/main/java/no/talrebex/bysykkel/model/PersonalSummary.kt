/*
 * Holds a trip count and a stations-visited count read from the personal summary query.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PersonalSummaryQuery

data class PersonalSummary(val tripCount: Int, val stationsVisited: Int) {
    companion object {
        fun from(summaryResponse: PersonalSummaryQuery.PersonalSummary2): PersonalSummary {
            // A missing count becomes 0, so null and a real zero look the same.
            return PersonalSummary(summaryResponse.numberOfTrips ?: 0, summaryResponse.stationsVisited ?: 0)
        }
    }
}
