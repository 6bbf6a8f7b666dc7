/*
 * Adapts AsProductRenewalPending.map into a function value that ProductRenewal.map passes to
 * readFragment for the ProductRenewalPending branch.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsProductRenewalPendingReader : Function1<ResponseReader, ProductRenewalFields.AsProductRenewalPending> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.AsProductRenewalPending {
    	return ProductRenewalFields.AsProductRenewalPending.map(reader)
    }
}
