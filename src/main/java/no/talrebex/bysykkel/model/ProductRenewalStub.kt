/*
 * Placeholder renewal that the type adapter returns for an unrecognised type, holding a stubbed
 * Product.
 */
package no.talrebex.bysykkel.model

class ProductRenewalStub : ProductRenewal() {
    override val product: Product = Product.stub()
}
