/*
 * Represents a failed payment completion and keeps only its failure reason, which fromRemote
 * converts through PaymentFailureReason.fromRemote.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.CheckPaymentCompletionQuery

data class AsyncProcessFailed(
    val paymentFailureReason: PaymentFailureReason
) : AsyncProcessCompletion() {

    companion object {
        fun fromRemote(asyncProcessFailed: CheckPaymentCompletionQuery.AsAsyncProcessFailed): AsyncProcessFailed {
        return AsyncProcessFailed(PaymentFailureReason.fromRemote(asyncProcessFailed.paymentFailureReason))
        }
    }
}
