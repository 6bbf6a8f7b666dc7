/*
 * Local payment failure reasons, translated from the remote PaymentFailureReason2 enum.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PaymentFailureReason2

enum class PaymentFailureReason {
    INSUFFICIENT_FUNDS,
    CARD_EXPIRED,
    INVALID_AMOUNT,
    FRAUDULENT,
    UNKNOWN,
    PROCESSING_ERROR,
    CARD_BLACKLISTED,
    NO_PAYMENT_METHOD;

    companion object {
        /**
         * Each of the seven listed remote values maps to the local constant of the same name, for
         * example CARD_EXPIRED to CARD_EXPIRED. Any other remote value falls to UNKNOWN, so the
         * mapping never fails on a value it does not list.
         */
        fun fromRemote(paymentFailureReason: PaymentFailureReason2): PaymentFailureReason {
            return when (paymentFailureReason) {
                PaymentFailureReason2.INSUFFICIENT_FUNDS -> PaymentFailureReason.INSUFFICIENT_FUNDS
                PaymentFailureReason2.CARD_EXPIRED -> PaymentFailureReason.CARD_EXPIRED
                PaymentFailureReason2.INVALID_AMOUNT -> PaymentFailureReason.INVALID_AMOUNT
                PaymentFailureReason2.FRAUDULENT -> PaymentFailureReason.FRAUDULENT
                PaymentFailureReason2.PROCESSING_ERROR -> PaymentFailureReason.PROCESSING_ERROR
                PaymentFailureReason2.CARD_BLACKLISTED -> PaymentFailureReason.CARD_BLACKLISTED
                PaymentFailureReason2.NO_PAYMENT_METHOD -> PaymentFailureReason.NO_PAYMENT_METHOD
                else -> PaymentFailureReason.UNKNOWN
            }
        }
    }
}
