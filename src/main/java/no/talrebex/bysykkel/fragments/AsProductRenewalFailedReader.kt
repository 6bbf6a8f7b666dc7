/*
 * Adapts AsProductRenewalFailed.map into a function value that ProductRenewal.map passes to
 * readFragment for the ProductRenewalFailed branch.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsProductRenewalFailedReader : Function1<ResponseReader, ProductRenewalFields.AsProductRenewalFailed> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.AsProductRenewalFailed {
    	return ProductRenewalFields.AsProductRenewalFailed.map(reader)
    }
}
