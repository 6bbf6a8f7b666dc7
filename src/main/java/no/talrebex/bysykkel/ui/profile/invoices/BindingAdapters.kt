/*
 * Stateless adapters that map view-model values onto TextView and Button properties. Every adapter
 * accepts null and handles it as a state. Text adapters clear the text, button adapters remove the
 * button from the layout, and the two summary adapters leave the view unchanged. The summary
 * adapters choose the plural form from the count and fill in the count and a currency-formatted
 * total.
 */
package no.talrebex.bysykkel.ui.profile.invoices

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.support.TextWithFormat
import no.talrebex.bysykkel.util.CurrencyFormatter

/**
 * Binding adapters the invoices and orders data bindings call while binding their views.
 */
object BindingAdapters {

    /** A null or 0 resource clears the text. */
    @JvmStatic
    fun setTextRes(view: TextView, resId: Int?) {
        // 0 is never a valid resource id, so it is handled like null. Passing it to setText would
        // throw.
        if (resId == null || resId == 0) {
            view.text = ""
        } else {
            view.setText(resId)
        }
    }

    /** Shows the drawable above the text. */
    @JvmStatic
    fun setDrawable(view: TextView, drawable: Drawable?) {
        // The relative variant takes start, top, end and bottom. Only the top slot is set, so any
        // other compound drawable is cleared.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
    }

    /** HIDDEN_FOR_PROGRESS keeps the button's space while a payment runs; HIDDEN removes it. */
    @JvmStatic
    fun setState(view: Button, state: UnpaidInvoicesViewModel.ContentVisibility?) {
        // A null state falls into the else branch together with HIDDEN. INVISIBLE keeps the layout
        // space, while GONE collapses it.
        view.visibility = when (state) {
            UnpaidInvoicesViewModel.ContentVisibility.VISIBLE -> View.VISIBLE
            UnpaidInvoicesViewModel.ContentVisibility.HIDDEN_FOR_PROGRESS -> View.INVISIBLE
            else -> View.GONE
        }
    }

    /**
     * Same mapping as setState, for the orders screen's ButtonVisibility.
     */
    @JvmStatic
    fun setButtonState(view: Button, state: UnpaidOrdersViewModel.ButtonVisibility?) {
        view.visibility = when (state) {
            UnpaidOrdersViewModel.ButtonVisibility.VISIBLE -> View.VISIBLE
            UnpaidOrdersViewModel.ButtonVisibility.HIDDEN_FOR_PROGRESS -> View.INVISIBLE
            else -> View.GONE
        }
    }

    /** Formats the string resource with its arguments; no resource clears the text. */
    @JvmStatic
    fun setFormattedText(view: TextView, text: TextWithFormat?) {
        view.text = if (text == null || text.stringResId == 0) {
            ""
        } else {
            // The args array is spread as varargs into the format string. A resource with two
            // placeholders needs args of length two.
            view.context.getString(text.stringResId, *text.args)
        }
    }

    @JvmStatic
    fun setWarningSummary(view: TextView, summary: UnpaidInvoicesViewModel.UnpaidInvoicesWarningSummary?) {
        // A null summary returns early and keeps the previous text, unlike the text adapters
        // above, which clear it.
        if (summary == null) return
        // The count is passed twice: first as the quantity that picks the plural form, then as a
        // string argument. In English, 1 selects the "one" form and 3 selects "other".
        view.text = view.resources.getQuantityString(
            R.plurals.unpaid_invoices_summary,
            summary.unpaidInvoicesCount,
            summary.unpaidInvoicesCount.toString(),
            CurrencyFormatter.format(summary.totalUnpaidAmount)
        )
    }

    @JvmStatic
    fun setSummary(view: TextView, summary: UnpaidOrdersViewModel.UnpaidOrdersSummary?) {
        if (summary == null) return
        view.text = view.resources.getQuantityString(
            R.plurals.unpaid_orders_summary,
            summary.unpaidOrdersCount,
            summary.unpaidOrdersCount.toString(),
            CurrencyFormatter.format(summary.totalUnpaidAmount)
        )
    }
}
