/*
 * Fills one invoice row with a title, period, status text, cost, a tinted completion icon and an
 * optional action button. bind is the only entry point: it derives each text from the invoice
 * through the private helpers, takes the icon from a CompletionState chosen by the caller, and
 * wires click listeners to the supplied InvoiceActionsHandler. Because holders are recycled, bind
 * sets each view property it touches on both branches, so nothing from a previous invoice
 * survives.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormat

import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.InvoiceItemTrip
import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.PenaltyInvoice
import no.talrebex.bysykkel.model.TripInvoice
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.CurrencyFormatter

class InvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder, not on each bind; if an id is missing from the row
     * layout, assigning the null result to these non-null fields throws during construction.
     */
    private val titleView: TextView = itemView.findViewById(R.id.invoice_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.invoice_subtitle)
    private val statusView: TextView = itemView.findViewById(R.id.invoice_status_description)
    private val costView: TextView = itemView.findViewById(R.id.invoice_cost)
    private val completionStateView: ImageView = itemView.findViewById(R.id.invoice_completion_state)
    private val actionButton: Button = itemView.findViewById(R.id.invoice_action_view)

    private fun onPayClick(invoiceActionsHandler: InvoiceActionsHandler, invoice: Invoice, view: View) {
        invoiceActionsHandler.payInvoice(invoice.token)
    }

    private fun onViewClick(invoiceActionsHandler: InvoiceActionsHandler, invoice: Invoice, view: View) {
        invoiceActionsHandler.viewInvoice(invoice.id)
    }

    /**
     * Only DRAFT and COLLECTION_FAILED get their own labels; every other status, including any not
     * listed, falls back to the plain pay label.
     */
    private fun getActionLabel(invoice: Invoice): String =
            when (invoice.invoiceStatus) {
                InvoiceStatus.DRAFT -> itemView.context.getString(R.string.pay_now)
                InvoiceStatus.COLLECTION_FAILED -> itemView.context.getString(R.string.retry)
                InvoiceStatus.OPEN -> itemView.context.getString(R.string.pay)
                InvoiceStatus.PAID -> itemView.context.getString(R.string.pay)
                InvoiceStatus.UNCOLLECTIBLE -> itemView.context.getString(R.string.pay)
                InvoiceStatus.VOID -> itemView.context.getString(R.string.pay)
                else -> itemView.context.getString(R.string.pay)
            }

    private fun getStatusText(invoice: Invoice, dateFormatter: DateFormat, dateTimeFormatter: DateFormat): String =
            with(itemView.context) {
                // A processing invoice shows the processing message whatever its status, matching
                // the adapter choosing PENDING for it.
                if (invoice.isProcessing) {
                    getString(R.string.processing_payment)
                } else {
                    when (invoice.invoiceStatus) {
                        InvoiceStatus.DRAFT ->
                            when (invoice) {
                                is TripInvoice ->
                                    getString(R.string.invoice_scheduled_charge_for_trips,
                                            dateFormatter.format(invoice.periodEnd),
                                            CurrencyFormatter.formatPerSystemCurrency(invoice.totalLimit))
                                is PenaltyInvoice ->
                                    invoice.description
                            }
                        InvoiceStatus.OPEN ->
                            getString(R.string.awaiting_payment)
                        // PAID requires paidAt to be set; the !! throws NullPointerException
                        // otherwise.
                        InvoiceStatus.PAID ->
                            getString(R.string.paid_on, dateTimeFormatter.format(invoice.paidAt!!))
                        InvoiceStatus.COLLECTION_FAILED ->
                            getString(R.string.platform_error_payment_failed)
                        InvoiceStatus.UNCOLLECTIBLE,
                        InvoiceStatus.VOID ->
                            getString(R.string.platform_error_purchase_cancelled)
                        else -> ""
                    }
                }
            }

    private fun getPeriodText(invoice: Invoice, dateFormatter: DateFormat) =
            when (invoice) {
                is TripInvoice -> {
                    val from = dateFormatter.format(invoice.periodStart)
                    val to = dateFormatter.format(invoice.periodEnd)
                    // Collapses a single-day period: when start and end format to the same text,
                    // only that text is shown; otherwise they are joined as "from - to".
                    if (from == to) {
                        from
                    } else {
                        "$from - $to"
                    }
                }
                is PenaltyInvoice ->
                    itemView.context.getString(R.string.from_time, dateFormatter.format(invoice.periodStart))
            }

    private fun getQuantityText(invoice: Invoice): String =
            when (invoice) {
                is TripInvoice -> {
                    // Only trip items are counted; for three items of which two are trips, count
                    // is 2, and it is passed both to pick the plural form and as its format
                    // argument.
                    val count = invoice.items.filterIsInstance<InvoiceItemTrip>().size
                    itemView.context.resources.getQuantityString(R.plurals.trips_plural, count, count)
                }
                is PenaltyInvoice -> itemView.context.getString(R.string.penalty)
            }

    fun bind(invoice: Invoice,
             completionState: CompletionState,
             dateFormatter: DateFormat,
             dateTimeFormatter: DateFormat,
             invoiceActionsHandler: InvoiceActionsHandler) {
        titleView.text = getQuantityText(invoice)
        subtitleView.text = getPeriodText(invoice, dateFormatter)
        statusView.text = getStatusText(invoice, dateFormatter, dateTimeFormatter)
        costView.text = CurrencyFormatter.formatPerSystemCurrency(invoice.totalCost)

        // Inside run the image is the receiver, so each local's initializer reads the matching
        // CompletionStateImage property.
        completionState.image.run {
            @DrawableRes val iconResId = iconResId
            @ColorRes val iconColorResId = iconColorResId

            // An icon resource of 0 means the state has no icon
            if (iconResId == 0) {
                // GONE rather than INVISIBLE also removes the icon's space from the row.
                completionStateView.visibility = View.GONE
            } else {
                completionStateView.setImageResource(iconResId)
                // The tint is applied on every bind so that a recycled view never keeps the colour
                // of another state.
                completionStateView.imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(itemView.context, iconColorResId))
                completionStateView.visibility = View.VISIBLE
            }

        }
        itemView.setOnClickListener { onPayClick(invoiceActionsHandler, invoice, it) }
        if (invoice.isPayable) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = getActionLabel(invoice)
            actionButton.setOnClickListener { onViewClick(invoiceActionsHandler, invoice, it) }
            // A payable invoice that is processing keeps its button visible but disabled.
            actionButton.isEnabled = !invoice.isProcessing
        } else {
            actionButton.visibility = View.GONE
            // Clearing the listener stops a hidden button on a recycled holder from keeping the
            // handler of a previous invoice.
            actionButton.setOnClickListener(null)
        }
    }
}
