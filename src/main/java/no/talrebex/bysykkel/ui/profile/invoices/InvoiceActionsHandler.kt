/*
 * Callback contract through which invoice rows ask their host to pay or open an invoice.
 */
package no.talrebex.bysykkel.ui.profile.invoices

interface InvoiceActionsHandler {
    fun payInvoice(token: String)
    fun viewInvoice(invoiceId: String)
}
