/*
 * Builds a TripInvoice from the trip-invoice variant of the paginated invoices query. The shared
 * invoice fields go to the Invoice constructor, and the total limit and line items stay on this
 * class. The remote status is mapped through InvoiceStatus.fromRemote. As a data class, equality
 * and copy cover all constructor properties, including those that override Invoice.
 */
package no.talrebex.bysykkel.model

import java.util.Date

import no.talrebex.bysykkel.PaginatedInvoicesQuery

data class TripInvoice(
        override val id: String,
        override val token: String,
        override val totalCost: Double,
        override val invoiceStatus: InvoiceStatus,
        override val periodStart: Date,
        override val periodEnd: Date,
        override val isPayable: Boolean,
        override val paidAt: Date?,
        override val isProcessing: Boolean,
        val totalLimit: Double,
        val items: List<InvoiceItem>
) : Invoice(
        id = id,
        token = token,
        totalCost = totalCost,
        invoiceStatus = invoiceStatus,
        periodStart = periodStart,
        periodEnd = periodEnd,
        isPayable = isPayable,
        paidAt = paidAt,
        isProcessing = isProcessing
){
    companion object {
        /**
         * isProcessing is always false here. Only items whose __typename InvoiceItem.isSupported
         * accepts are converted, and a null item list becomes an empty list.
         */
        fun fromRemote(tripInvoice: PaginatedInvoicesQuery.AsInvoiceTrip) = TripInvoice(
                id = tripInvoice.id,
                token = tripInvoice.token,
                totalCost = tripInvoice.total,
                invoiceStatus = InvoiceStatus.fromRemote(tripInvoice.status),
                periodStart = tripInvoice.periodStart,
                periodEnd = tripInvoice.periodEnd,
                isPayable = tripInvoice.payable,
                paidAt = tripInvoice.paidAt,
                isProcessing = false,
                totalLimit = tripInvoice.totalLimit,
                items = tripInvoice.items
                    ?.filter { InvoiceItem.isSupported(it.__typename) }
                    ?.map { InvoiceItem.fromRemote(it) } ?: emptyList()
        )
    }
}
