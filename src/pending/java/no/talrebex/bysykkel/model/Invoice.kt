package no.talrebex.bysykkel.model

import java.util.Date

import no.talrebex.bysykkel.PaginatedInvoicesQuery

/**
 * Fields shared by trip and penalty invoices; subclasses add their own data.
 */
sealed class Invoice(
    val id: String,
    val token: String,
    val totalCost: Double,
    val invoiceStatus: InvoiceStatus,
    val periodStart: Date,
    val periodEnd: Date,
    val isPayable: Boolean,
    val paidAt: Date,
    val isProcessing: Boolean = false
) {

    companion object {
        /**
         * Lets callers filter rows by type name before calling fromRemote, which throws on any
         * other type.
         */
        fun isSupportedType(typeName: String) =
            (typeName == "InvoiceTrip" || typeName == "InvoiceFine")

        /**
         * Throws IllegalArgumentException when the row is neither a trip nor a fine.
         */
        fun fromRemote(invoice: PaginatedInvoicesQuery.Row): Invoice {
            return when {
                // The null checks come before the non-null assertions, so those assertions cannot
                // fail here.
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
