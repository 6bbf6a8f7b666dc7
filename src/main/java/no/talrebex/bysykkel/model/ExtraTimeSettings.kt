/*
 * Holds a rental's extra-time settings: whether the feature is on, how many extra periods a trip
 * may get, each period's length, and the time to request more in minutes.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.RentalDetailsFields

data class ExtraTimeSettings(
    val isFeatureEnabled: Boolean,
    val maxTripExtraTimePeriodCount: Int,
    val tripExtraTimePeriodInMinutes: Int,
    val timeToRequestExtraTimeInMinutes: Int
) {
    companion object {
        fun fromRemote(tripAdditionalMinutesSettings: RentalDetailsFields.TripAdditionalMinutesSettings): ExtraTimeSettings {
            // Arguments are positional, so their order must match the constructor's field order.
            return ExtraTimeSettings(
                tripAdditionalMinutesSettings.enabled,
                tripAdditionalMinutesSettings.maxTripAdditionaMinutesPeriodCount,
                tripAdditionalMinutesSettings.tripAdditionalMinutesPeriod,
                tripAdditionalMinutesSettings.timeToRequestAdditionalMinutes
            )
        }
    }
}
