/*
 * Failed renewal state, where the no-argument constructor uses a stubbed Product.
 */
package no.talrebex.bysykkel.model

class ProductRenewalFailed(
    override val product: Product,
) : ProductRenewal() {
    constructor(): this(
        product = Product.stub(),
    )
}
