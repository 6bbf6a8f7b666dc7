/*
 * Backs the product RecyclerView with an in-memory list. onCreateViewHolder inflates the product
 * row layout, and onBindViewHolder passes the item at that position and the shared click listener
 * to ProductViewHolder.bind. setProducts swaps the list and redraws it.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.skrova.production.R

internal class ProductsAdapter(
    private val onProductClickListener: ProductClickListener
) : RecyclerView.Adapter<ProductViewHolder>() {
    
    /**
     * Starts empty, so the list shows zero rows until setProducts is called.
     */
    private var products = emptyList<Product>()
    
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProductViewHolder {
        return ProductViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_product_row, parent, false)
        )
    }
    
    override fun onBindViewHolder(
        holder: ProductViewHolder,
        position: Int
    ) {
        val product = products[position]
        holder.bind(product, onProductClickListener)
    }
    
    override fun getItemCount(): Int {
        return products.size
    }
    
    fun setProducts(products: List<Product>) {
        // Keeps the given list and redraws every row, since no per-item change is reported.
        this.products = products
        notifyDataSetChanged()
    }
}
