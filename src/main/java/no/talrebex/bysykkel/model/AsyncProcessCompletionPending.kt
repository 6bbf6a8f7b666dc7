/*
 * Represents a check that is still in progress, holding the wait in milliseconds that the server
 * returns; fromRemote copies it unchanged.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.CheckPaymentCompletionQuery

data class AsyncProcessCompletionPending(
    val checkAfterMilliseconds: Int
) : AsyncProcessCompletion() {

    companion object {
        fun fromRemote(asyncProcessCompletionPending: CheckPaymentCompletionQuery.AsAsyncProcessCompletionPending): AsyncProcessCompletionPending
                = AsyncProcessCompletionPending(asyncProcessCompletionPending.checkAfterMilliseconds)
    }
}
