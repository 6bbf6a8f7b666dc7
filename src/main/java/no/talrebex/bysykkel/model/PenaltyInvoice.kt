/*
 * Converts a fine entry from the paginated invoices query into an Invoice with a free-text
 * description. Each overridden property is also passed to the Invoice constructor, so base-class
 * code sees the same values.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.PaginatedInvoicesQuery

/**
 * An invoice for a fine rather than a trip, so it never carries a trip order.
 */
data class PenaltyInvoice(
    override val id: String,
    override val token: String,
    override val totalCost: Double,
    override val invoiceStatus: InvoiceStatus,
    override val periodStart: Date,
    override val isPayable: Boolean,
    override val paidAt: Date?,
    override val isProcessing: Boolean,
    val description: String
) : Invoice(
    id = id,
    token = token,
    invoiceStatus = invoiceStatus,
    totalCost = totalCost,
    periodStart = periodStart,
    isPayable = isPayable,
    paidAt = paidAt,
    isProcessing = isProcessing) {

    companion object {
        /**
         * The remote total becomes totalCost, and the status goes through
         * InvoiceStatus.fromRemote. isProcessing is fixed to false rather than read from the
         * response, so every fine built here reports that it is not processing.
         */
        fun fromRemote(penaltyInvoice: PaginatedInvoicesQuery.AsInvoiceFine): PenaltyInvoice =
            PenaltyInvoice(
                id = penaltyInvoice.id,
                token = penaltyInvoice.token,
                totalCost = penaltyInvoice.total,
                invoiceStatus = InvoiceStatus.fromRemote(penaltyInvoice.status),
                periodStart = penaltyInvoice.periodStart,
                isPayable = penaltyInvoice.payable,
                paidAt = penaltyInvoice.paidAt,
                isProcessing = false,
                description = penaltyInvoice.description
            )
    }
}
