/*
 * Local order status enum with a converter from the remote PaymentStatus type; OrderInfo.from uses
 * it to build each order's status.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PaymentStatus

enum class OrderStatus {
    CREATED,
    PENDING_PAYMENT,
    COMPLETED,
    CANCELLED,
    PAYMENT_FAILED,
    PARTIALLY_REFUNDED,
    PENDING_REFUND,
    REFUNDED,
    PAID,
    PAYMENT_POSTPONED,
    /**
     * UNKNOWN has no same-named PaymentStatus entry; it comes from the else branch below, or from
     * OrderInfo.from when the status is null.
     */
    UNKNOWN;

    companion object {
        /**
         * Each listed PaymentStatus maps to the constant with the same name; the else branch sends
         * any other value to UNKNOWN.
         */
        fun from(remoteOrderStatus: PaymentStatus): OrderStatus {
            return when (remoteOrderStatus) {
                PaymentStatus.CREATED -> CREATED
                PaymentStatus.PENDING_PAYMENT -> PENDING_PAYMENT
                PaymentStatus.COMPLETED -> COMPLETED
                PaymentStatus.CANCELLED -> CANCELLED
                PaymentStatus.PAYMENT_FAILED -> PAYMENT_FAILED
                PaymentStatus.PARTIALLY_REFUNDED -> PARTIALLY_REFUNDED
                PaymentStatus.PENDING_REFUND -> PENDING_REFUND
                PaymentStatus.REFUNDED -> REFUNDED
                PaymentStatus.PAID -> PAID
                PaymentStatus.PAYMENT_POSTPONED -> PAYMENT_POSTPONED
                else -> UNKNOWN
            }
        }
    }
}
