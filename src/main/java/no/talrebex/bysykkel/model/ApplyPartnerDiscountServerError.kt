/*
 * Turns a partner-discount error from the mutation result into an unchecked exception that keeps
 * the server's message and API error code, so callers can throw it.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.ApplyPartnerDiscountMutation
import no.talrebex.bysykkel.type.ApiErrorCode

class ApplyPartnerDiscountServerError(
    message: String,
    val errorCode: ApiErrorCode
) : RuntimeException(message) {

    companion object {
        /**
         * Copies the message and code as they are, with no checks.
         */
        fun from(error: ApplyPartnerDiscountMutation.AsPartnerDiscountError): ApplyPartnerDiscountServerError {
            return ApplyPartnerDiscountServerError(
                error.message,
                error.errorCode
            )
        }
    }
}
