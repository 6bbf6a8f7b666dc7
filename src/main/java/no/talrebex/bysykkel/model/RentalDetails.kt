/*
 * Holds a rental's cost, its duration in seconds, its count of extra-time periods and its
 * extra-time settings. from() builds one from the RentalDetailsFields network fragment. Every
 * field has a default, so RentalDetails() means zero cost and no settings.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.RentalDetailsFields

data class RentalDetails(
    var cost: Double = 0.0,
    var durationInSeconds: Long = 0L,
    var extraTimePeriodCount: Int = 0,
    val extraTimeSettings: ExtraTimeSettings? = null
) {
    companion object {
        fun from(rentalDetails: RentalDetailsFields): RentalDetails {
            return RentalDetails(
                cost = rentalDetails.totalCostIncurred,
                durationInSeconds = rentalDetails.duration.toLong(),
                extraTimePeriodCount = rentalDetails.tripAdditionalMinutesPeriodCount,
                extraTimeSettings = ExtraTimeSettings.fromRemote(rentalDetails.tripAdditionalMinutesSettings)
            )
        }
    }
}
