/*
 * Scheduled renewal state with its date, where the no-argument constructor uses a stubbed Product
 * and the current time.
 */
package no.talrebex.bysykkel.model

import java.util.Date

class ProductRenewalScheduled(
    override val product: Product,
    val scheduledAt: Date,
) : ProductRenewal() {
    constructor(): this(
        product = Product.stub(),
        scheduledAt = Date(),
    )
}
