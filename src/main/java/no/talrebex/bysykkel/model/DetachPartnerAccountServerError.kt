/*
 * Wraps the error variant of the detach-partner-account mutation as an unchecked exception that
 * keeps the server message and its partner-account error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DetachPartnerAccountMutation
import no.talrebex.bysykkel.type.PartnerAccountErrorCode

class DetachPartnerAccountServerError(
    message: String,
    val errorCode: PartnerAccountErrorCode
) : RuntimeException(message) {
    companion object {
        fun from(error: DetachPartnerAccountMutation.AsDetachPartnerAccountError): DetachPartnerAccountServerError {
            return DetachPartnerAccountServerError(error.message, error.errorCode)
        }
    }
}
