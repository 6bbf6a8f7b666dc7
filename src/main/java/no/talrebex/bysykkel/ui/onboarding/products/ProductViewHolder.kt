/*
 * Fills one product row with the name, the formatted price, an optional description and an action
 * button. The button's label and the price's visibility depend on whether the price is zero. Views
 * are looked up once when the holder is built, so the adapter can call bind again on recycled
 * holders.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.CurrencyFormatter

/**
 * A [RecyclerView.ViewHolder] implementation to display a single  [Product]
 * on an onboarding product list.
 *
 * The [itemView] is assumed to inflate `layout/recyclerview_product_row.xml`.
 */
class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    /**
     * Looked up once here, so rebinding a recycled row needs no further view searches.
     */
    private val nameView: TextView = itemView.findViewById(R.id.tv_product_name)
    private val priceView: TextView = itemView.findViewById(R.id.tv_product_price)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_product_description)
    private val buyButton: Button = itemView.findViewById(R.id.btn_buy_or_proceed)
    
    fun bind(
        product: Product,
        listener: ProductClickListener
    ) {
        nameView.text = product.name
        priceView.text = CurrencyFormatter.formatPrice(product.price)
        // Both branches set visibility because a recycled holder keeps whatever state the previous
        // product left.
        if (product.description.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
        } else {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = product.description
        }
        // Exact comparison: a price of 0.0 shows the choose label and hides the price, while any
        // other value shows buy and the price.
        if (product.price == 0.0) {
            buyButton.setText(R.string.choose)
            priceView.visibility = View.GONE
        } else {
            buyButton.setText(R.string.buy)
            priceView.visibility = View.VISIBLE
        }
        buyButton.setOnClickListener { listener.onProductSelected(product) }
    }
}
