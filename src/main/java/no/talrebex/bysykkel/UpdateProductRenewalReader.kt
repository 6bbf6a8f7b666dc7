/*
 * Adapts UpdateProductRenewal.parse to a function type, so Data.parse can pass it to readObject
 * for the updateProductRenewal field.
 */
package no.talrebex.bysykkel

import no.talrebex.bysykkel.UpdateProductRenewalMutation.UpdateProductRenewal
import com.apollographql.apollo.api.internal.ResponseReader as o

object UpdateProductRenewalReader : (o) -> UpdateProductRenewal {
    override fun invoke(reader: o): UpdateProductRenewal {
        return UpdateProductRenewal.parse(
            reader = reader,
        )
    }
}
