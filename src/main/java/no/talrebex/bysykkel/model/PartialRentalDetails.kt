/*
 * Copies the rental details of a partial trip query result into a local value holding the metered
 * duration, the cost incurred and the count of extra time periods.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PartialTripQuery

data class PartialRentalDetails(
    val meteredDurationInSeconds: Long,
    val cost: Double,
    val extraTimePeriodCount: Int
) {
    companion object {
        /**
         * duration is converted with toLong() to fit the Long field; the cost and the period count
         * are passed through unchanged, in constructor order.
         */
        fun fromRemote(partialRentalDetails: PartialTripQuery.RentalDetails): PartialRentalDetails {
            return PartialRentalDetails(
                partialRentalDetails.duration.toLong(),
                partialRentalDetails.totalCostIncurred,
                partialRentalDetails.tripAdditionalMinutesPeriodCount
            )
        }
    }
}
