/*
 * Feeds a list of invoices to a RecyclerView through ListAdapter, which diffs each submitted list
 * on a background thread using DIFF_CALLBACK. Each row gets an InvoiceViewHolder bound with shared
 * date formatters, the handler given to the constructor and a CompletionState that the adapter
 * picks.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.DateFormatter

class InvoicesAdapter(private val actionsHandler: InvoiceActionsHandler)
    : ListAdapter<Invoice, InvoiceViewHolder>(DIFF_CALLBACK) {

    /**
     * The formatters are read once per adapter and shared by every bind.
     */
    private val dateFormatter = DateFormatter.mediumDateFormat
    private val dateTimeFormatter = DateFormatter.dateTimeFormat

    override fun onBindViewHolder(holder: InvoiceViewHolder, position: Int) {
        getItem(position).let {
            // Processing overrides the status, so a processing invoice always shows the pending
            // icon.
            val completionState = if (it.isProcessing) {
                CompletionState.PENDING
            } else {
                CompletionState.fromInvoiceStatus(it.invoiceStatus)
            }

            holder.bind(it, completionState, dateFormatter, dateTimeFormatter, actionsHandler)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        val view = inflater.inflate(R.layout.invoices_item_layout, parent, false)

        return InvoiceViewHolder(view)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Invoice>() {
            override fun areContentsTheSame(oldItem: Invoice, newItem: Invoice): Boolean =
                    oldItem == newItem

            // Rows are matched by token and then compared with equals, so an invoice with an
            // unchanged token but different fields is rebound in place rather than moved.
            override fun areItemsTheSame(oldItem: Invoice, newItem: Invoice): Boolean =
                    oldItem.token == newItem.token
        }
    }
}
