/*
 * Represents a payment completion the server has rescheduled, with the scheduled time, delay,
 * current attempt, total attempts and the payment failure reason.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.CheckPaymentCompletionQuery

data class AsyncProcessCompletionPostponed(
    val scheduledAt: Date,
    val scheduledIn: Int,
    val attempt: Int,
    val attemptsAmount: Int,
    val paymentFailureReason: PaymentFailureReason
) : AsyncProcessCompletion() {

    companion object {
        /**
         * Scalar fields are copied directly; only the failure reason is converted, through
         * PaymentFailureReason.fromRemote, into the app's own model type.
         */
        fun fromRemote(asyncProcessCompletionPostponed: CheckPaymentCompletionQuery.AsAsyncProcessCompletionPostponed): AsyncProcessCompletionPostponed
                = AsyncProcessCompletionPostponed(
            scheduledAt = asyncProcessCompletionPostponed.scheduledAt,
            scheduledIn = asyncProcessCompletionPostponed.scheduledIn,
            attempt = asyncProcessCompletionPostponed.attempt,
            attemptsAmount = asyncProcessCompletionPostponed.attemptsAmount,
            paymentFailureReason = PaymentFailureReason.fromRemote(asyncProcessCompletionPostponed.paymentFailureReason)
        )
    }
}
