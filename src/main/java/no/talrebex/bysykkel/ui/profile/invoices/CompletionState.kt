/*
 * Maps invoice and order statuses onto a small set of display states, each carrying a drawable and
 * a tint colour resource for a status icon. Callers convert a status through the companion
 * functions and read image from the result; UNKNOWN carries zero resource ids, which
 * InvoiceViewHolder.bind treats as having no icon.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.skrova.production.R

@Suppress("unused")
enum class CompletionState(val image: CompletionStateImage) {
    COMPLETED(CompletionStateImage(
            R.drawable.confirmation,
            R.color.order_completed_color
    )),
    PENDING(CompletionStateImage(
            R.drawable.ic_clock,
            R.color.icon_inactive_on_neutral
    )),
    WARNING(CompletionStateImage(
            R.drawable.ic_warning,
            R.color.warning_color
    )),
    CANCELLED(CompletionStateImage(
            R.drawable.ic_close_alt,
            R.color.icon_inactive_on_neutral
    )),
    /**
     * Zero for both ids marks the no-icon state; the holder hides the view and never resolves the
     * zero colour.
     */
    UNKNOWN(CompletionStateImage(0, 0));

    data class CompletionStateImage(@DrawableRes val iconResId: Int, @ColorRes val iconColorResId: Int)

    companion object {
        /**
         * Several statuses share a state: OPEN and COLLECTION_FAILED both show a warning,
         * UNCOLLECTIBLE and VOID both show as cancelled, and any status not listed falls to
         * UNKNOWN.
         */
        fun fromInvoiceStatus(invoiceStatus: InvoiceStatus): CompletionState =
                when (invoiceStatus) {
                    InvoiceStatus.DRAFT -> PENDING
                    InvoiceStatus.OPEN -> WARNING
                    InvoiceStatus.COLLECTION_FAILED -> WARNING
                    InvoiceStatus.PAID -> COMPLETED
                    InvoiceStatus.UNCOLLECTIBLE -> CANCELLED
                    InvoiceStatus.VOID -> CANCELLED
                    else -> UNKNOWN
                }

        fun fromOrderStatus(orderStatus: OrderStatus): CompletionState =
                when (orderStatus) {
                    OrderStatus.CREATED -> PENDING
                    OrderStatus.PENDING_PAYMENT -> PENDING
                    OrderStatus.PAYMENT_FAILED -> WARNING
                    OrderStatus.CANCELLED -> CANCELLED
                    OrderStatus.COMPLETED -> COMPLETED
                    // A pending refund shows the same pending state as an order still waiting for
                    // payment.
                    OrderStatus.PENDING_REFUND -> PENDING
                    else -> UNKNOWN
                }
    }
}
