/*
 * Builds Product1 through its companion map, and AsProductRenewalScheduled.map passes it to
 * readObject for the product field.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object ScheduledProductReader : Function1<ResponseReader, ProductRenewalFields.Product1> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.Product1 {
    	return ProductRenewalFields.Product1.map(reader)
    }
}
