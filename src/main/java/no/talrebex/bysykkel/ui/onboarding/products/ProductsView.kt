package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product

/**
 * A [View] that renders a list of available [Product]s.
 */
interface ProductsView {
    
    /**
     * Dispatches a list of [Product]s to be rendered by this view.
     *
     * @param products the list of [Product]s to show.
     */
    fun showProducts(products: List<Product>)
}
