/*
 * Holds a granted block of extra trip minutes and its creation time, copied straight from the
 * additional-minutes mutation result.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation

data class ExtraTime(val durationInMinutes: Int, val createdAt: Date) {
    companion object {
        fun fromRemote(tripAdditionalMinutes: RequestTripAdditionalMinutesMutation.AsTripAdditionalMinutes): ExtraTime {
            return ExtraTime(tripAdditionalMinutes.value, tripAdditionalMinutes.createdAt)
        }
    }
}
