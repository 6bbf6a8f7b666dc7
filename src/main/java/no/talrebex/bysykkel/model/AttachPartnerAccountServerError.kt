/*
 * Turns a partner-account attach error from the mutation result into an unchecked exception that
 * keeps the server's message and partner error code, so callers can throw it.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.AttachPartnerAccountMutation
import no.talrebex.bysykkel.type.PartnerErrorCode

class AttachPartnerAccountServerError(
    message: String,
    val errorCode: PartnerErrorCode
) : RuntimeException(message) {

    companion object {
        /**
         * Copies the message and code as they are, with no checks.
         */
        fun from(error: AttachPartnerAccountMutation.AttachPartnerAccountError): AttachPartnerAccountServerError {
            return AttachPartnerAccountServerError(
                error.message,
                error.errorCode
            )
        }
    }
}
