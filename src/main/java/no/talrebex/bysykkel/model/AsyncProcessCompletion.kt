/*
 * Turns a payment completion check result into one sealed completion state, chosen by its GraphQL
 * type name, and hands the work to that subtype's fromRemote.
 */
package no.talrebex.bysykkel.model

import timber.log.Timber
import no.talrebex.bysykkel.CheckPaymentCompletionQuery

sealed class AsyncProcessCompletion {
    companion object {
        fun fromRemote(checkPaymentCompletion: CheckPaymentCompletionQuery.CheckPaymentCompletion): AsyncProcessCompletion {
            // Each known type name needs its matching as-field to be non-null, so the !! throws
            // NullPointerException if the response leaves it out.
            return when (checkPaymentCompletion.__typename) {
                "AsyncProcessCompleted" -> AsyncProcessCompleted.fromRemote(checkPaymentCompletion.asAsyncProcessCompleted!!)
                "AsyncProcessCompletionPostponed" -> AsyncProcessCompletionPostponed.fromRemote(checkPaymentCompletion.asAsyncProcessCompletionPostponed!!)
                "AsyncProcessFailed" -> AsyncProcessFailed.fromRemote(checkPaymentCompletion.asAsyncProcessFailed!!)
                "AsyncProcessCompletionPending" -> AsyncProcessCompletionPending.fromRemote(checkPaymentCompletion.asAsyncProcessCompletionPending!!)
                else -> {
                    // Any other type name is logged as a warning and mapped to the stub object
                    // instead of throwing.
                    Timber.w("Unknown CheckOrderCompletion, fallback to stub")
                    return AsyncProcessCompletionStub
                }
            }
        }
    }
}
