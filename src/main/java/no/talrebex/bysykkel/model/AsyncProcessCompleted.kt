/*
 * Represents a finished payment completion check; fromRemote copies the completion date from the
 * query result into this model type.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.CheckPaymentCompletionQuery

data class AsyncProcessCompleted(
    val completedAt: Date
) : AsyncProcessCompletion() {

    companion object {
        fun fromRemote(asyncProcessCompleted: CheckPaymentCompletionQuery.AsAsyncProcessCompleted): AsyncProcessCompleted
                = AsyncProcessCompleted(asyncProcessCompleted.completedAt)
    }
}
