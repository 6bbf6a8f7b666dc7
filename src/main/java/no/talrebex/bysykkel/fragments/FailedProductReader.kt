/*
 * Builds Product2 through its companion map, and AsProductRenewalFailed.map passes it to
 * readObject for the product field.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object FailedProductReader : Function1<ResponseReader, ProductRenewalFields.Product2> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.Product2 {
    	return ProductRenewalFields.Product2.map(reader)
    }
}
