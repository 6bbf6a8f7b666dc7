/*
 * Runtime exception carrying a server's payment intent error message and code, built from the
 * error variant of the payment intent charge fragment.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.PaymentIntentChargeFields
import no.talrebex.bysykkel.type.PaymentError

/**
 * Error related to payment intent when calling API from server.
 */
class PaymentIntentServerError(
    message: String,
    val errorCode: PaymentError
) : RuntimeException(message) {
    companion object {

        /**
         * Copies message and errorCode unchanged.
         */
        fun from(error: PaymentIntentChargeFields.AsPaymentIntentError): PaymentIntentServerError {
            return PaymentIntentServerError(
                error.message,
                error.errorCode
            )
        }
    }
}
