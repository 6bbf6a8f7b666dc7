/*
 * Exception built from the additional-minutes mutation's error variant, keeping the server message
 * and its trip-request error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation
import no.talrebex.bysykkel.type.TripRequestError

class ExtraTimeError(message: String, val errorCode: TripRequestError) : RuntimeException(message) {
    companion object {
        fun from(error: RequestTripAdditionalMinutesMutation.AsTripAdditionalMinutesError): ExtraTimeError {
            return ExtraTimeError(error.message, error.code)
        }
    }
}
