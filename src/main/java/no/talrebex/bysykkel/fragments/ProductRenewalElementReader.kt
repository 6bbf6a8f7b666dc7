/*
 * Builds one ProductRenewal through its companion map, and ProductRenewalListReader applies it to
 * each object in the productRenewals list.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object ProductRenewalElementReader : Function1<ResponseReader, ProductRenewalFields.ProductRenewal> {
	override fun invoke(reader: ResponseReader): ProductRenewalFields.ProductRenewal {
    	return ProductRenewalFields.ProductRenewal.map(reader)
    }
}
