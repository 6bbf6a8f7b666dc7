/*
 * Turns a response reader into an AsUpdateProductRenewalError by passing it to that class's parse,
 * so readFragment can accept it as a function.
 */
package no.talrebex.bysykkel

import no.talrebex.bysykkel.UpdateProductRenewalMutation.AsUpdateProductRenewalError
import com.apollographql.apollo.api.internal.ResponseReader as o

object AsUpdateProductRenewalErrorReader : (o) -> AsUpdateProductRenewalError {
    override fun invoke(reader: o): AsUpdateProductRenewalError {
        return AsUpdateProductRenewalError.parse(
            reader = reader,
        )
    }
}
