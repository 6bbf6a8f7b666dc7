/*
 * Fills one order row with a type label, a status line, the formatted cost, an optional state
 * icon, and whether a tap opens the receipt. The child views are looked up once, when the holder
 * is built. Holders are recycled, so bind sets both the shown and hidden state of every view it
 * touches. That covers icon visible or gone, row clickable or not, and listener set or cleared, so
 * no state is left over from a previous order.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.CurrencyFormatter

class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val typeView = itemView.findViewById<TextView>(R.id.order_info_type)
    private val descriptionView = itemView.findViewById<TextView>(R.id.order_info_description)
    private val costView = itemView.findViewById<TextView>(R.id.order_info_cost)
    private val stateIcon = itemView.findViewById<ImageView>(R.id.order_info_completion_state)

    /**
     * A completed order shows the paid-on text only when it has a date; without one it shows an
     * empty string. Statuses not listed here also give an empty string.
     */
    private fun statusText(info: OrderInfo, dateTimeFormatter: DateFormat) = when (info.orderStatus) {
        OrderStatus.COMPLETED -> info.date?.let { itemView.context.getString(R.string.paid_on, dateTimeFormatter.format(it)) } ?: ""
        OrderStatus.PAYMENT_FAILED -> itemView.context.getString(R.string.platform_error_payment_failed)
        OrderStatus.PENDING_PAYMENT -> itemView.context.getString(R.string.processing_payment)
        OrderStatus.CANCELLED -> itemView.context.getString(R.string.platform_error_purchase_cancelled)
        else -> ""
    }

    fun bind(order: OrderInfo, completionState: CompletionState, dateTimeFormatter: DateFormat, receiptOpener: ReceiptOpener) {
        typeView.text = order.type.toReadableText(itemView.context)
        descriptionView.text = statusText(order, dateTimeFormatter)
        costView.text = CurrencyFormatter.format(order.itemCost)
        completionState.image.let { img ->
            val iconResId = img.iconResId
            val iconColorResId = img.iconColorResId
            // An icon resource id of 0 means this state has no icon. GONE hides the view and also
            // removes its space from the layout, and the tint is applied only when an icon is
            // shown.
            if (iconResId != 0) {
                stateIcon.setImageResource(iconResId)
                stateIcon.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, iconColorResId))
                stateIcon.visibility = View.VISIBLE
            } else {
                stateIcon.visibility = View.GONE
            }
        }
        // The choice rests on the passed-in completionState, not on order.orderStatus. The else
        // branch clears the listener so a recycled holder that last showed a completed order
        // cannot open that order's receipt.
        if (completionState == CompletionState.COMPLETED) {
            itemView.isClickable = true
            itemView.isFocusable = true
            // The lambda captures the token of the order bound here.
            itemView.setOnClickListener { receiptOpener.openReceipt(order.orderToken) }
        } else {
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.setOnClickListener(null)
        }
    }
}
