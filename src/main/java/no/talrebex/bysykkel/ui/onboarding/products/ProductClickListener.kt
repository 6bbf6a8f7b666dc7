/*
 * Single callback a product row uses to report its selected product.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product

interface ProductClickListener {
    
    fun onProductSelected(product: Product)
}
