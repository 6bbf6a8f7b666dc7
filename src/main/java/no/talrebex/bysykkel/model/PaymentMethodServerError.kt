/*
 * Runtime exception carrying a server's payment method error message and code, created from the
 * error variant of the remove payment method mutation.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RemovePaymentMethodMutation
import no.talrebex.bysykkel.type.UserPaymentErrorCode

/**
 * Error connected to payment method when calling API from server.
 */
class PaymentMethodServerError(
    message: String,
    val errorCode: UserPaymentErrorCode
) : RuntimeException(message) {
    companion object {

        /**
         * Copies message and errorCode unchanged.
         */
        fun from(error: RemovePaymentMethodMutation.AsPaymentMethodError): PaymentMethodServerError {
            return PaymentMethodServerError(
                error.message,
                error.errorCode
            )
        }
    }
}
