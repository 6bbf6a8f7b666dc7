/*
 * Adapts AsProductRenewalScheduled.map into a function value that ProductRenewal.map passes to
 * readFragment for the ProductRenewalScheduled branch.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsProductRenewalScheduledReader : Function1<ResponseReader, ProductRenewalFields.AsProductRenewalScheduled> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.AsProductRenewalScheduled {
    	return ProductRenewalFields.AsProductRenewalScheduled.map(reader)
    }
}
