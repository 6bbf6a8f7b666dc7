/*
 * Reads one productRenewals list item as an object through ProductRenewalElementReader;
 * ProductRenewalFields.map passes it to readList, which calls it once per element.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object ProductRenewalListReader : Function1<ResponseReader.ListItemReader, ProductRenewalFields.ProductRenewal> {
	override fun invoke(reader: ResponseReader.ListItemReader): ProductRenewalFields.ProductRenewal {
    	return reader.readObject<ProductRenewalFields.ProductRenewal>(ProductRenewalElementReader)
    }
}
