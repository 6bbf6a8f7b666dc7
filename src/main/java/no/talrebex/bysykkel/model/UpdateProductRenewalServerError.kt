/*
 * An unchecked exception for a failed product-renewal update that keeps the server's message and
 * its SubscriptionError code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.UpdateProductRenewalMutation
import no.talrebex.bysykkel.type.SubscriptionError

class UpdateProductRenewalServerError(message: String, val errorCode: SubscriptionError) : RuntimeException(message) {

    companion object {

        /**
         * Passes the mutation error's message and errorCode straight to the constructor.
         */
        fun from(error: UpdateProductRenewalMutation.AsUpdateProductRenewalError): UpdateProductRenewalServerError {
            return UpdateProductRenewalServerError(error.message, error.errorCode)
        }
    }
}
