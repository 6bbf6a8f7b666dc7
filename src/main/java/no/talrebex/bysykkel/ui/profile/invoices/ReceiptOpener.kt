package no.talrebex.bysykkel.ui.profile.invoices

/**
 * Callback for order list rows: opens the receipt of a completed order, keyed by its token.
 */
interface ReceiptOpener {
    /**
     * The token identifies the order. The implementer decides how the receipt is shown.
     */
    fun openReceipt(orderToken: String)
}
