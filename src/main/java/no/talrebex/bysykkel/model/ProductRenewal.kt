/*
 * Models a product renewal as one of three states, each holding a Product, and converts the
 * GraphQL renewal fragment into them by its __typename.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.ProductRenewalFields

sealed class ProductRenewal {
    abstract val product: Product

    companion object {
        /**
         * Unknown typenames give null. Each known typename force-unwraps its matching as…
         * accessor, so a match whose accessor is null throws a NullPointerException. The private
         * overloads then convert the nested product fields.
         */
        fun from(remoteProductRenewal: ProductRenewalFields.ProductRenewal): ProductRenewal? {
            return when (remoteProductRenewal.__typename) {
                "ProductRenewalPending" ->
                    from(remoteProductRenewal.asProductRenewalPending!!)
                "ProductRenewalScheduled" ->
                    from(remoteProductRenewal.asProductRenewalScheduled!!)
                "ProductRenewalFailed" ->
                    from(remoteProductRenewal.asProductRenewalFailed!!)
                else -> null
            }
        }

        private fun from(remote: ProductRenewalFields.AsProductRenewalPending): ProductRenewalPending {
            return ProductRenewalPending(
                product = Product.from(remote.product.fragments.productFields),
            )
        }

        /**
         * Only the scheduled state carries a date, taken from scheduledAt.
         */
        private fun from(remote: ProductRenewalFields.AsProductRenewalScheduled): ProductRenewalScheduled {
            return ProductRenewalScheduled(
                product = Product.from(remote.product.fragments.productFields),
                scheduledAt = remote.scheduledAt,
            )
        }

        private fun from(remote: ProductRenewalFields.AsProductRenewalFailed): ProductRenewalFailed {
            return ProductRenewalFailed(
                product = Product.from(remote.product.fragments.productFields),
            )
        }
    }
}
