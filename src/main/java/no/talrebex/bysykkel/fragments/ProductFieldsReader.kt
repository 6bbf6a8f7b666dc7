/*
 * Builds ProductFields through ProductFields.map, and Product.Fragments.map passes it to
 * readFragment.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseReader

internal object ProductFieldsReader : Function1<ResponseReader, ProductFields> {
	override fun invoke(reader: ResponseReader): ProductFields {
    	return ProductFields.map(reader)
    }
}
