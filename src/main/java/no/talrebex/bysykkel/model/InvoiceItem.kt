/*
 * Turns a remote invoice item into one of two data-less singletons chosen by its __typename, and
 * throws IllegalArgumentException for any other name. isSupported accepts the same two names, so
 * checking an item's __typename with it first keeps fromRemote from throwing.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PaginatedInvoicesQuery

sealed class InvoiceItem {
    companion object {
        fun isSupported(type: String): Boolean {
            return type == "InvoiceItemTrip" || type == "InvoiceItemAdjustment"
        }

        fun fromRemote(remoteItem: PaginatedInvoicesQuery.Item): InvoiceItem {
            return when (remoteItem.__typename) {
                "InvoiceItemTrip" ->
                    InvoiceItemTrip
                "InvoiceItemAdjustment" ->
                    InvoiceItemAdjustment
                else ->
                    throw IllegalArgumentException("Unknown invoice item type")
            }
        }
    }
}
