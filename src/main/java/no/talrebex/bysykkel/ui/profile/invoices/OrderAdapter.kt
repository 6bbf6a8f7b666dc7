/*
 * Shows a list of OrderInfo entries as rows in a RecyclerView. Each row is bound with a
 * CompletionState derived from the order's status, one shared date-time format, and the
 * ReceiptOpener given to the constructor. Submitted lists are diffed by order token for row
 * identity and by full equality for content.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.util.DateFormatter

class OrderAdapter(private val receiptOpener: ReceiptOpener) : ListAdapter<OrderInfo, OrderViewHolder>(DIFF_CALLBACK) {
    /**
     * Read once per adapter, so every bind reuses the same formatter instance.
     */
    private val dateFormat = DateFormatter.dateTimeFormat

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val orderInfo = getItem(position)
        holder.bind(orderInfo, CompletionState.fromOrderStatus(orderInfo.orderStatus), dateFormat, receiptOpener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        // Passing false for attach lets RecyclerView add the row view to the parent itself.
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.order_info_item_layout, parent, false)
        return OrderViewHolder(view)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OrderInfo>() {
            // Two entries with the same orderToken count as one row, so a status change is
            // reported as a change to that row rather than a removal followed by an insertion.
            override fun areItemsTheSame(oldItem: OrderInfo, newItem: OrderInfo): Boolean = oldItem.orderToken == newItem.orderToken
            // Uses OrderInfo equality to decide whether a row that kept its token must be bound
            // again.
            override fun areContentsTheSame(oldItem: OrderInfo, newItem: OrderInfo): Boolean = oldItem == newItem
        }
    }
}
