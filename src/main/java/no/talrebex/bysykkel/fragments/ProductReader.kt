/*
 * Builds Product through its companion map, and AsProductRenewalPending.map passes it to
 * readObject for the product field.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object ProductReader : Function1<ResponseReader, ProductRenewalFields.Product> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.Product {
    	return ProductRenewalFields.Product.map(reader)
    }
}
