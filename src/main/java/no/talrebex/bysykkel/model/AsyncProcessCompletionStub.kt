/*
 * Completion state with no data, returned when the reported type name is unknown.
 */
package no.talrebex.bysykkel.model

object AsyncProcessCompletionStub : AsyncProcessCompletion()
