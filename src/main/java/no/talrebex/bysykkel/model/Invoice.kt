/*
 * Defines the common fields of an invoice and builds one from a paginated invoices query row.
 * fromRemote tries the row's trip view first and then its fine view, handing the view to
 * TripInvoice or PenaltyInvoice, and throws IllegalArgumentException when neither view is present.
 */
package no.talrebex.bysykkel.model

import java.util.Date

import no.talrebex.bysykkel.PaginatedInvoicesQuery

sealed class Invoice(
    open val id: String,
    open val token: String,
    open val totalCost: Double,
    open val invoiceStatus: InvoiceStatus,
    open val periodStart: Date,
    open val periodEnd: Date? = null,
    open val isPayable: Boolean,
    open val paidAt: Date?,
    open val isProcessing: Boolean = false
) {

    companion object {
        /**
         * Accepts only the exact, case-sensitive names InvoiceTrip and InvoiceFine.
         */
        fun isSupportedType(typeName: String) =
            (typeName == "InvoiceTrip" || typeName == "InvoiceFine")

        fun fromRemote(invoice: PaginatedInvoicesQuery.Row): Invoice {
            return when {
                invoice.asInvoiceTrip != null ->
                    TripInvoice.fromRemote(invoice.asInvoiceTrip!!)
                invoice.asInvoiceFine != null ->
                    PenaltyInvoice.fromRemote(invoice.asInvoiceFine!!)
                else ->
                    throw IllegalArgumentException("Unknown invoice type")
            }
        }
    }
}
